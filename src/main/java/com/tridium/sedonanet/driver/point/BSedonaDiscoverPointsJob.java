/*
 * Builds a tree of BSedonaPointEntry children for a Sedona app, either loaded live from the device
 * through a Sox client or decoded from a .sax or .sab file, and adds that tree to the job. doRun
 * starts a JobThread, which calls run, and run picks the source from the discovery config. Both
 * recursive getPointEntries methods walk a component's children before its own slots and split the
 * progress range among the children. The live walk uses the soxClient field, which is open only
 * inside discoverFromDevice.
 */
package com.tridium.sedonanet.driver.point;

import com.tridium.nsedona.util.StringUtil;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

import sedona.Schema;
import sedona.Slot;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 * BSedonaDiscoverPointsJob discovers points either from a Sedona device
 * or from a Sedona application file. The resulting BSedonaPointEntry
 * is added to the job.
 */
public class BSedonaDiscoverPointsJob
  extends BJob
{
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
  
  public BSedonaDiscoverPointsJob(BSedonaPointDeviceExt ext)
  {  
    this.ext = ext;
    this.dev = ext.getSedonaDevice();
    // The one-argument constructor always uses online discovery.
    this.config = new BSedonaPointDiscoveryConfig(BSedonaPointDiscoveryType.online);
  }
  
  public BSedonaDiscoverPointsJob(BSedonaPointDeviceExt ext, BSedonaPointDiscoveryConfig config)
  {
    this.ext = ext;
    this.dev = ext.getSedonaDevice();
    this.config = config;
  }
  
  /**
   * Leaves ext, dev and config null.
   */
  public BSedonaDiscoverPointsJob()
  {
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
     
  public static final Type TYPE = Sys.loadType(BSedonaDiscoverPointsJob.class);
  
  public Type getType() {return TYPE;}

////////////////////////////////////////////////////////////////
// BJob overrides
////////////////////////////////////////////////////////////////   
      
  public void doRun(Context cx)                           
  { 
    // Discovery runs on its own thread, named after the job's path, so doRun returns at once.
    thread = new JobThread(this.toPathString(), cx);
    thread.start();
  }  
  
  public void doCancel(Context cx)
  { 
    if (getJobState().isRunning())
    {
      setJobState(BJobState.canceling);
      if (thread!=null) thread.interrupt();
    }
  }
  
  public void run(Context cx)
    throws Exception
  {
    if(config.getDiscoveryType() == BSedonaPointDiscoveryType.online)
      discoverFromDevice();
    else
      discoverFromApp(config.getAppFileOrd());
  }
  
////////////////////////////////////////////////////////////////
// Discovery
////////////////////////////////////////////////////////////////    
    
  /**
   * Discover points by loading the app from the Sedona device
   * over a Sox connection.
   */
  private final void discoverFromDevice()
  {
    try
    {     
      soxClient = dev.makeSoxClient(false);
        
      soxClient.connect();
      
      this.progress(5);

      // The root is loaded after progress 10, and the range from 10 to 95 is then spread over its
      // tree.
      SoxComponent root = soxClient.loadApp();   
      
      this.progress(10);
      
      add(null, getPointEntries(root, 10, 95));  
      
      this.progress(95);

      success();
    }
    catch(Schema.MissingKitManifestException ex)
    {
      // A missing kit manifest gets a formatted multi-line failure message instead of the lexicon
      // text used for other errors.
      add("failureMsg", BString.make(StringUtil.formatMissingManifestException(ex)), 0, BFacets.make("multiLine", true), null);
      log().failed(ex.toString());
      this.failed(ex);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      add("failureMsg", BString.make(lex.getText("ptMgr.learn.err.msg", new Object[] {e.toString()})));
      log().failed(e.toString(), e);  
      this.failed(e);
    }
    finally
    {
      // The client is closed whether discovery succeeds or fails.
      if (soxClient != null) soxClient.close();
      System.gc();
    }
  }
  
  /**
   * Recurses depth-first through the live component tree, using the connected soxClient field.
   * Child entries are added before the component's own slot entries.
   */
  private final BSedonaPointEntry getPointEntries(SoxComponent root, int minProgress, int maxProgress)
    throws Exception
  {    
    log().message("Loading children for " + root.toString()); 
    this.progress(minProgress);

    String  parentName = root.name();
    int     parentId   = root.id();

    BSedonaPointEntry ret = new BSedonaPointEntry(root.name());

    SoxComponent kids[] = root.children();

    int kidCount=kids.length;

    if (kidCount>0)
    {
      // Integer division: for 10 to 95 with 4 children the step is 21, giving child ranges 10–31,
      // 31–52, 52–73 and 73–94, and the parent then reports 95. With more children than points in
      // the range, the step is 0 and every child reports minProgress.
      int progressIncrement = (maxProgress - minProgress) / kidCount;

      for (int i=0; i<kidCount; i++)                            
        ret.add(null, getPointEntries(kids[i], minProgress + i*progressIncrement, minProgress + (i+1)*progressIncrement));           
    }
    // Load the component from the device before walking its slots
    soxClient.load(root.id());

    Slot slot;
    int idx = 1;  // skip 0, which contains the ref to the parent

    // Walks slots until type.slot returns null. Each slot becomes an entry tagged with the owning
    // component's name and id.
    while((slot = root.type.slot(idx++)) != null)
    {  
      ret.add(null, new BSedonaPointEntry(parentName, parentId, slot));
    }
    this.progress(maxProgress);
    return ret;
  }  
  
  /**
   * Discover points from a Sedona application file.
   * @param appFileOrd An .sax or .sab file associated with an application.  For this 
   * driver, this must *NOT* be the device's associated .sedona/store file.
   */
  public void discoverFromApp(BOrd appFileOrd)
    throws Exception
  {
    // Progress moves from 5 to 98 around the file decoding, and the tree walk fills in 10 to 95
    // between them.
    this.progress(5);
    
    BSedonaPointEntry result = discoverFromFile(this, appFileOrd);
    
    this.progress(98);
    
    add(null, result);
    success();
  }
  
  /**
   * Static, so it can be called without a job; a null job only skips progress updates.
   */
  public static BSedonaPointEntry discoverFromFile(BSedonaDiscoverPointsJob job, BOrd fileOrd)
    throws Exception
  {
    // Rejects the device's own store file, judged only by how the ord text ends.
    if(fileOrd.toString().endsWith("sedona/store")) throw new IllegalStateException(lex.getText("ptMgr.learn.err.notAssoc"));
      
    BIFile fp = (BIFile)fileOrd.get(BFileSystem.INSTANCE);      
      
    String ext = fp.getExtension();
    
    // A file with no extension is refused. Otherwise the extension selects XML decoding for sax,
    // binary decoding for sab, and throws for anything else.
    if (ext==null) throw new IllegalStateException(lex.getText("ptMgr.learn.badAppFile"));

    OfflineApp app = null;
        
    if(ext.equals("sax"))
      app = OfflineApp.decodeAppXml(fp.getFileName(), fp.getInputStream());      
    else if(ext.equals("sab"))
      app = OfflineApp.decodeAppBinary(fp.getInputStream());      
    else
      throw new IllegalArgumentException("Unknown file ext: " + ext);
      
    // The walk starts from the component with id 0, taken as the app root.
    if(app != null)  
      return getPointEntries(job, app.lookup(0), 10, 95);
    else
      throw new RuntimeException("Cannot decode app for " + fp); 
  }
  
  /**
   * Same walk as the live version but over offline components already in memory, so nothing is
   * loaded per component and job may be null.
   */
  public static BSedonaPointEntry getPointEntries(BSedonaDiscoverPointsJob job, OfflineComponent root, int minProgress, int maxProgress)
    throws Exception
  {    
    if(job != null)
      job.progress(minProgress);

    String parentName = root.name();
    int    parentId   = root.id();
    
    BSedonaPointEntry ret = new BSedonaPointEntry(root.name());

    OfflineComponent kids[] = root.children();

    int kidCount = kids.length;

    if (kidCount>0)
    {
      int progressIncrement = (maxProgress - minProgress) / kidCount;

      for (int i=0; i<kidCount; i++)                            
        ret.add(null, getPointEntries(job, kids[i], minProgress + i*progressIncrement, minProgress + (i+1)*progressIncrement));           
    }

    Slot slot;
    int idx = 1;  // skip 0, which contains the ref to the parent

    while((slot = root.type.slot(idx++)) != null)
    {
      ret.add(null, new BSedonaPointEntry(parentName, parentId, slot));  
    }
    
    if(job != null)
      job.progress(maxProgress);
    
    return ret;  
  }

////////////////////////////////////////////////////////////////
// JobThread
////////////////////////////////////////////////////////////////  
    
  class JobThread extends Thread
  {
    JobThread(String name, Context cx) { super(name); this.cx = cx; }
    
    public void run()
    {
      // Any throwable from run becomes a job failure, so errors do not escape the thread.
      try { BSedonaDiscoverPointsJob.this.run(cx); } catch(Throwable e) { failed(e); }
    }
    
    Context cx; 
  }
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////  
    
  BSedonaPointDeviceExt ext;      // point ext whose points to discover
  BSedonaBaseDevice dev;  
  BSedonaPointDiscoveryConfig config;
  JobThread thread;  
  /**
   * Set and used only by live discovery; the SoxComponent walk needs it connected.
   */
  SoxClient soxClient;

////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////  
  
  static Lexicon lex;
  
  static
  {
    // Lexicon used for the discovery failure messages.
    lex = Lexicon.make("sedonanet");
  }

}
