/*
 * Migrates a bog file in two passes. The first pass parses the raw XML and walks it breadth-first,
 * rewriting the "m" and "t" attributes of "sn" module elements. It also renames or splits a few
 * properties, then writes the result to a temporary "stub_" file. The second pass decodes that
 * stubbed file into components and runs the scan and migration hooks. It then renames the original
 * to a "preMigrate_" backup and writes the migrated, zipped bog at the original path. Subclasses
 * extend the protected hooks, and main picks the jen6lp subclass when the bog holds a
 * Jennic6LowpanBridgeService.
 */
package com.tridium.sedonanet.migrate;

import java.io.File;
import java.util.LinkedList;

import javax.baja.file.FileUtil;
import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.util.TextUtil;
import javax.baja.xml.XElem;

public class MigrateBog
{
////////////////////////////////////////////////////////////////
// MigrateBog
////////////////////////////////////////////////////////////////

  public final void convert()
    throws Exception
  {
    log("\nMigrating " + input.getAbsolutePath() + " ...");
    // stubBog must run first, because migrateBog reads the stubbed file that it writes.
    stubBog();
    migrateBog();
  }
  
  protected void log(String msg)
  {
    System.out.println(msg);
  }
  
  private final void stubBog()
    throws Exception
  {
    // parse the bog file
    ValueDocDecoder d = new ValueDocDecoder(input);
    ValueDocDecoder.BogElement root = (ValueDocDecoder.BogElement)d.parse();
    XElem rootXml = root.getXmlElement();
    
    // iterate through using breadth-first search pattern
    LinkedList queue = new LinkedList();
    queue.add(rootXml);
    while (!queue.isEmpty())
    {
      // Each element is stubbed before its children are queued, and the children come from elems()
      // of the already-rewritten element.
      XElem x = (XElem)queue.removeFirst();
      stub(x);
      
      XElem[] kids = x.elems();
      for (int i=0; i<kids.length; ++i)
        queue.add(kids[i]);
    }
    
    // write out the stubbed XML
    rootXml.write(stubbed);
  }

  private final void stub(XElem x)
    throws Exception
  {
    // get type is mandatory
    String t = x.get("t", null);
    if (t == null) return;
    
    // A type such as "sn:SedonaDevice" splits into module "sn" and type name "SedonaDevice".
    String[] tparts = TextUtil.split(t, ':');
    
    // handle types of the "sn" module
    if (tparts[0].equals("sn"))
    {
      if (tparts[1].equals("SedonaNetwork"))
      {
        stubSedonaNetwork(x);
        // This recurses over the whole network subtree at once, so it can retype folders based on
        // devices that may lie several levels down.
        stubSedonaNetworkFolders(x);
      }
      else
      {
        if (isSedonaDevice(tparts))
        {
          stubSedonaDevice(x);
          migrateDeviceAddress(x);
        }
        else if (tparts[1].equals("SedonaTuningPolicy"))
        {
          migrateTuningPolicy(x);
        }
        else if (!stubMiscNSedona(x, tparts[1]))
        {
          // An "sn" type not handled above moves to the nsedona module; for example "sn:Foo"
          // becomes "nsed:Foo" with module mapping "nsed=nsedona".
          x.setAttr("m", "nsed=nsedona");
          x.setAttr("t", "nsed:" + tparts[1]);
        }
      }
    }
    else
    {
      // Elements of any other module are left to the doStub hook.
      doStub(x, tparts[0], tparts[1]);  // no-op unless overridden
    }
  }
  
  protected void stubSedonaNetwork(XElem x)
  {
    x.setAttr("m", "sn=sedonanet");
    x.setAttr("t", "sn:SedonaNetwork");
  }
  
  private final boolean stubSedonaNetworkFolders(XElem x)
  {
    // get type is mandatory
    String t = x.get("t", null);
    if (t == null) return false;
    String[] tparts = TextUtil.split(t, ':');

    // manage stubbing all child folders of nsedona network containing nsedona devices
    boolean isSedonaDescendant = false;
    XElem[] kids = x.elems();
    for (int i=0; i<kids.length; ++i)
      isSedonaDescendant |= stubSedonaNetworkFolders(kids[i]);
    // This is a post-order check, so a "b:Folder" or "b:UnrestrictedFolder" becomes a
    // SedonaDeviceFolder only when some descendant is an "sn:SedonaDevice".
    if (tparts[0].equals("b") && (tparts[1].equals("Folder") || tparts[1].equals("UnrestrictedFolder")) && isSedonaDescendant)
      stubSedonaNetworkFolder(x);
    
    // This tells the caller whether this element is, or contains, a Sedona device.
    return isSedonaDescendant || isSedonaDevice(tparts);
  }
  
  private final boolean isSedonaDevice(String[] tparts)
  {
    return tparts[0].equals("sn") && tparts[1].equals("SedonaDevice");
  }
  
  protected void stubSedonaNetworkFolder(XElem x)
  {
    x.setAttr("m", "sn=sedonanet");
    x.setAttr("t", "sn:SedonaDeviceFolder");
  }
  
  protected void stubSedonaDevice(XElem x)
  {
    x.setAttr("m", "sn=sedonanet");
    x.setAttr("t", "sn:SedonaDevice");
  }

  protected void migrateDeviceAddress(XElem x)
  {
    // split the "ip:port" address value into ip and soxPort children
    XElem[] kids = x.elems("p");
    for (int i=0; i<kids.length; ++i)
    {
      if ("address".equals(kids[i].get("n")))
      {
        XElem address = kids[i];
        // A value "h:1876" becomes child properties ip "h" and soxPort "1876". The "v" attribute
        // is removed so the address holds only these children.
        String[] parts = TextUtil.split(address.get("v"), ':');
        address.removeAttr("v");
        
        address.addContent(new XElem("p").addAttr("n", "ip").addAttr("v", parts[0]));
        address.addContent(new XElem("p").addAttr("n", "soxPort").addAttr("v", parts[1]));
        
        // Only the first "address" property is converted.
        break;
      }
    }
  }

  protected void migrateTuningPolicy(XElem x)
  {
    XElem[] kids = x.elems("p");
    for (int i=0; i<kids.length; ++i)
    {
      if ("pointComm".equals(kids[i].get("n")))
      {
        XElem child  = kids[i];
        // The property is renamed to commType, and its "t" attribute is dropped.
        child.setAttr("n", "commType");
        child.removeAttr("t");
        
        // The first character of the old value picks the comm type; for example "2" gives
        // soxPolled, "1" gives chopan, and "0" or any other digit gives soxEvent.
        switch(Integer.parseInt(child.get("v").substring(0, 1))){
          case 1:
            child.setAttr("v", "chopan");
            break;
          case 2:
            child.setAttr("v", "soxPolled");
            break;
          case 0:
            child.setAttr("v", "soxEvent");
            break;
          default:
            child.setAttr("v", "soxEvent");
        }
        
        break;
      }
    }
    
  }
  
  protected boolean stubMiscNSedona(XElem x, String t)
  {
    // These types keep their own names but move to the sedonanet module under prefix "sn".
    if ("SedonaDeviceFolder".equals(t) ||
        "SedonaTuningPolicyMap".equals(t) ||
        "SedonaPollScheduler".equals(t) ||
        "SedonaCommConfig".equals(t) ||
        "SedonaPointDeviceExt".equals(t) ||
        "SedonaProxyExt".equals(t))
    {
      x.setAttr("m", "sn=sedonanet");
      x.setAttr("t", "sn:" + t);
      return true;
    }
    return false;
  }
  
  /**
   * This is an empty hook for elements outside the "sn" module.
   */
  protected void doStub(XElem x, String tmodule, String ttype)
  {
  }
  
  private final void migrateBog()
    throws Exception
  {
    // decode the stubbed bog as engine and migrate all nodes
    ValueDocDecoder d = new ValueDocDecoder(stubbed);
    // Decoding builds real components, which is why the types had to be stubbed beforehand.
    BComponent root = d.decodeDocument().asComponent();
    
    // stub pass phase before any begin migrating
    scanStubbedStation(root);
    
    // do migration
    doMigration();
    
    // create a backup
    File tempDir = input.getParentFile();
    File preMigration = new File(tempDir, "preMigrate_" + input.getName());
    // The original is moved to the backup before the encoder writes zipped output to the same
    // path.
    FileUtil.move(input, preMigration);
    log("Backed up original bog as: " + preMigration.getAbsolutePath());
    
    // now write the migrated bog file
    ValueDocEncoder e = new ValueDocEncoder(input);
    e.setZipped(true);
    try
    {
      e.encodeDocument(root);
      log("Success! Migrated bog: " + input.getAbsolutePath());
    }
    finally { e.close(); }
  }
  
  private final void scanStubbedStation(BComponent root)
  {
    LinkedList queue = new LinkedList();
    queue.add(root);
    while (!queue.isEmpty())
    {
      root = (BComponent)queue.removeFirst();
      // scanned() returns true by default, which ends the walk right after the root. A subclass
      // returns false to keep visiting children breadth-first.
      if (scanned(root)) break;
      
      BComponent[] kids = root.getChildComponents();
      for (int i=0; i<kids.length; ++i)
        queue.add(kids[i]);
    }
    queue.clear();
  }
  
  protected boolean scanned(BComponent c) { return true; }

  /**
   * This is a hook for subclass migration work on the decoded tree; the default does nothing.
   */
  protected void doMigration() throws Exception
  {
  }
  
////////////////////////////////////////////////////////////////
// Main
////////////////////////////////////////////////////////////////

  public static void main(String[] args)
    throws Exception
  {
    try
    {
      // The exit codes are 1 for usage, 2 for any exception, 3 when the jen6lp class cannot be
      // loaded, and 0 on success.
      if (args.length == 0) usage("Missing bog file argument");

      migrate(new File(args[0]));
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.exit(2);
    }

    System.exit(0);
  }

  public static void usage(String msg)
  {
    if (msg != null) System.err.println("ERROR: " + msg);
    System.out.println("  MigrateBog <bog>\n");
    System.exit(1);
  }
  
  private static final void migrate(File file)
    throws Exception
  {
    // peek into bog, then see if we need to 
    // migrate with special jen6lp migration tweaks
    boolean jen6lp = false;
    // The file is pre-scanned breadth-first, and the scan stops at the first jennic
    // Jennic6LowpanBridgeService element.
    ValueDocDecoder d = new ValueDocDecoder(file);
    ValueDocDecoder.BogElement root = (ValueDocDecoder.BogElement)d.parse();
    XElem rootXml = root.getXmlElement();
    LinkedList queue = new LinkedList();
    queue.add(rootXml);
    while (!queue.isEmpty())
    {
      XElem x = (XElem)queue.removeFirst();
      
      // get type is mandatory
      String t = x.get("t", null);
      if (t != null)
      {
        String[] tparts = TextUtil.split(t, ':');
        if (tparts[0].equals("jennic") && tparts[1].equals("Jennic6LowpanBridgeService"))
        {
          jen6lp = true;
          break;
        }
      }

      XElem[] kids = x.elems();
      for (int i=0; i<kids.length; ++i)
        queue.add(kids[i]);
    }
    
    // construct migrator     
    MigrateBog mig;
    if (jen6lp)
    {
      Class extClass = Sys.loadClass("jen6lp", "com.tridium.jen6lp.migrate.MigrateJen6lpBog");
      if (extClass == null)
      {
        System.err.println("Cannot migrate jennic bog files");
        System.exit(3);
      }
      Class[] params = new Class[] { File.class };
      // The subclass is built reflectively and must have a public constructor that takes a File.
      mig = (MigrateBog)extClass.getConstructor(params).newInstance(new Object[] { file });
      System.out.println("\n** Converting Sedona network to Jen6lp Sedona network **");
    }
    else
    {
      mig = new MigrateBog(file);
    }
    
    // do the migration
    mig.convert();
  }
  
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////
  
  public MigrateBog(File input)
  {
    this.input = input;
    // The stub file sits beside the input and is removed when the JVM exits.
    this.stubbed = new File(input.getParentFile(), "stub_" + input.getName());
    this.stubbed.deleteOnExit();
    // only log errors from the xml parser
    Log.getLog("sys.xml").setSeverity(Log.ERROR);
  }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected final File input;
  protected final File stubbed;
}
