/*
 * Modal dialog where a user picks how Sedona points are discovered, with a red message explaining
 * why the current choice can't be used. The constructor works on a copy of the given config,
 * builds the widgets and runs doDiscTypeChanged. That method runs again on every type change: it
 * updates the copy, shows or hides the app file row, sets the message and enables OK only while
 * the message is empty. Callers read getResult and then getConfig, which first copies the file
 * editor's ord into the config.
 */
package com.tridium.sedonanet.ui.point;

import com.tridium.sedonanet.driver.point.BSedonaPointDiscoveryConfig;
import com.tridium.sedonanet.driver.point.BSedonaPointDiscoveryType;
import com.tridium.workbench.fieldeditors.BFrozenEnumFE;
import com.tridium.workbench.fieldeditors.BOrdFE;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextRenderer;
import javax.baja.util.Lexicon;

public class BSedonaPointDiscoveryDialog extends BDialog
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaPointDiscoveryDialog.class);

  public static final Action discTypeChanged = newAction(0, null);
  public void discTypeChanged() { invoke(discTypeChanged, null, null); }

  public static final Action buttonPressed = newAction(Flags.HIDDEN, new BWidgetEvent(), null);
  public void buttonPressed(BWidgetEvent e) { invoke(buttonPressed, e, null); }

  /**
   * Discov. type changed
   */
  public void doDiscTypeChanged()
  {
    // If saveValue throws, the catch below only prints the exception and no widget state changes.
    BSedonaPointDiscoveryType t = BSedonaPointDiscoveryType.online;
    try 
    {
      t = (BSedonaPointDiscoveryType) ddDiscType.saveValue();
      config.setDiscoveryType(t);
      switch(t.getOrdinal())
      {
      case BSedonaPointDiscoveryType.ONLINE:
        lbAppFile.setVisible(false);
        feAppFile.setVisible(false);
        // A station that is offline is reported ahead of device status; an online choice with
        // neither problem clears the message.
        if(config.getStationOffline())
          userMsg.setText(lex.getText("ptMgr.learn.stationOffline"));
        else if(!config.getDeviceStatus().isValid())
        {
          userMsg.setText(lex.getText("ptMgr.learn.deviceStatus", new Object[] {config.getDeviceStatus()}));          
        }
        else userMsg.setText("");
        break;
      case BSedonaPointDiscoveryType.FROM_APP:
        lbAppFile.setVisible(true);
        feAppFile.setVisible(true);  

        String appFilePath = config.getAppFileOrd().toString();
        // An ord string of "null" or one ending in sedona/store counts as no app associated.
        // Otherwise the path must end in .sax or .sab; an ord ending in "app.sab", for example,
        // clears the message.
        if(appFilePath.equals("null") || appFilePath.endsWith("sedona/store"))
           userMsg.setText(lex.getText("ptMgr.learn.err.notAssoc"));
        else
        {
           boolean isValidFilePath = false;
           isValidFilePath |= appFilePath.endsWith(".sax");
           isValidFilePath |= appFilePath.endsWith(".sab");

           if(isValidFilePath)
           {
              userMsg.setText("");
           }
           else
           {
              userMsg.setText(lex.getText("ptMgr.learn.err.badAppFile"));
           }
        }
        break;
      }
      // Sizes the field to fit the message and hides it when the message is empty; since OK is
      // enabled only for an empty message, any warning blocks OK.
      userMsg.setVisibleColumns(userMsg.getText().length());
      userMsg.setVisible(userMsg.getText().length() > 0 );
      okButton.setEnabled((userMsg.getText().length() == 0));

    }
    catch(Exception e) { e.printStackTrace(); }
  }

  /**
   * Controls callback
   */
  public void doButtonPressed(BWidgetEvent e)
  {
       // A press from any other widget leaves result unchanged but still closes the dialog.
       if(e.getWidget().equals(okButton))
       {
            result = OK;
       }
       else if(e.getWidget().equals(cancelButton))
       {
            result = CANCEL;
       }
       close();
  }
 
  /**
   * Callback for window closing
   */
  public void windowClosing(BWindowEvent e)
  {
       // Closing the window counts as cancel.
       result = CANCEL;
       close();
  }

  /**
   * Return result
   */
  public int getResult()
  {
       // Holds OK or CANCEL, or the 0 set by initFields if neither button press nor window close
       // has run.
       return result;
  }
  
  /**
   * Getter for config
   */
   public BSedonaPointDiscoveryConfig getConfig()
   {
      try {
        // Pulls the ord from the file editor so the returned config carries it; on failure the
        // exception is printed and the config is returned without that ord.
        config.setAppFileOrd((BOrd)feAppFile.saveValue());
      }
      catch(Exception e) { e.printStackTrace(); }
      return config;
   } 

  BSedonaPointDiscoveryConfig config;
  
  BFrozenEnumFE      ddDiscType;
  BLabel             lbAppFile;
  BOrdFE             feAppFile;
  
  Object online, fromApp, fromLocal;
  
  BTextField         userMsg;
  BButton            okButton, cancelButton;
  int result;
  Lexicon lex;
  
  /**
   * Constructor
   */
  public BSedonaPointDiscoveryDialog()
  {
    initFields();
  }

  /**
   * Construct dialog box
   */
  final static private BFacets fileChooserFacets =
           BFacets.make("targetType", BString.make("baja:IFile"));
  public BSedonaPointDiscoveryDialog(BWidget parent, Lexicon in, BSedonaPointDiscoveryConfig cfg)
  {
       super(parent, in.getText("ptMgr.learn.title"), true);
       initFields();

       lex = in;
       // All edits go to this copy; cfg is only read, for the editors' starting values.
       config = (BSedonaPointDiscoveryConfig)cfg.newCopy(true);
       
       ddDiscType = new BFrozenEnumFE();
       ddDiscType.loadValue(cfg.getDiscoveryType());
       // Every change in the type editor runs doDiscTypeChanged again.
       linkTo(ddDiscType, BFrozenEnumFE.pluginModified, discTypeChanged);
       

       lbAppFile = new BLabel(lex.getText("ptMgr.learn.appFileOrd"));
       feAppFile = new BFileOrdFE();
       feAppFile.setReadonly(true);
       feAppFile.loadValue(cfg.getAppFileOrd(), fileChooserFacets);
      
      
       userMsg = new BTextField("");
       userMsg.setEditable(false);
       userMsg.setRenderer(new MsgRenderer());


       // Two columns give label and editor rows; the empty label pushes userMsg into the editor
       // column.
       BGridPane topDialog = new BGridPane(2);
       topDialog.setHalign(BHalign.left);
       topDialog.setValign(BValign.top);
       topDialog.add(null, new BLabel(lex.getText("ptMgr.learn.discoveryType")));
       topDialog.add(null, ddDiscType);
       topDialog.add(null, lbAppFile);
       topDialog.add(null, feAppFile);
       topDialog.add(null, new BLabel());
       topDialog.add(null, userMsg);
       

       // Build button bar
       okButton = new BButton(bajauiLex.getText("action.ok"));
       // Both buttons share buttonPressed, which tells them apart by the widget that fired.
       linkTo(okButton, BButton.actionPerformed, buttonPressed);
  
       cancelButton = new BButton(bajauiLex.getText("action.cancel"));
       linkTo(cancelButton, BButton.actionPerformed, buttonPressed);
  
       BFlowPane buttonBar = new BFlowPane();
       buttonBar.setAlign(BHalign.center);
       buttonBar.add("okButton", okButton);
       buttonBar.add("cancelButton", cancelButton);
      
      
       BEdgePane ep = new BEdgePane();
       ep.setCenter(new BBorderPane(topDialog));
       ep.setBottom(new BBorderPane(buttonBar));
       setContent(ep);
      
       setBoundsCenteredOnOwner();
       // Fixes the preferred size at the size reached after centering.
       setPreferredSize(getWidth(), getHeight());

       // Runs last because it uses the editors, message field and OK button built above, setting
       // the starting visibility, message and OK state for the loaded type.
       doDiscTypeChanged();
  }

  /**
   * Draws every segment of the message in red.
   */
  class MsgRenderer extends TextRenderer
  {
     public BBrush getForeground(Segment s)
     {
        return BBrush.makeSolid(BColor.red);
     }
  }
      
  /**
   * Initialize fields
   */
  private void initFields()
  {
       result = 0;
  }
  
  
  
  /**
   * Supplies the standard OK and Cancel button labels.
   */
  static Lexicon bajauiLex = Lexicon.make("bajaui");

}
