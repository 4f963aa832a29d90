// Stand-in for nsedona's com.tridium.nsedona.sox.SoxLoadCallbacks: loads the slots of a component
// of a BSoxSpace: shows its Sedona component's values and mirrors its children.
package com.tridium.nsedona.sox;

import com.tridium.nsedona.sys.BSedonaComponent;

import javax.baja.sys.BComponent;

import sedona.Component;

public class SoxLoadCallbacks
{
  public SoxLoadCallbacks(BSoxSpace space) { this.space = space; }

  public void loadSlots(BComponent target)
  {
    if (!(target instanceof BSedonaComponent)) return;
    BSedonaComponent m = (BSedonaComponent)target;
    Component s = m.s();
    if (s == null) return;
    m.syncSlots();
    Component[] kids = s.children();
    for (int i = 0; i < kids.length; i++) space.mirror(m, kids[i]);
  }

  protected final BSoxSpace space;
}
