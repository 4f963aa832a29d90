package com.tridium.sedonanet.driver.point;

import com.tridium.nsedona.util.ValueUtil;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

import sedona.Constants;
import sedona.Facets;
import sedona.Slot;
import sedona.Str;

/**
 * Sedona point entry
 */
public class BSedonaPointEntry extends BVector implements Constants {

  /**
   * Loaded once at class initialization; the two texts label the readonly property's true and
   * false states.
   */
  private static final Lexicon lex = Lexicon.make("sedonanet");
  private static final String READONLY = lex.getText("readonly");
  private static final String WRITABLE = lex.getText("writable");  

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Property "compName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code compName} property.
   * @see #getCompName
   * @see #setCompName
   */
  public static final Property compName = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code compName} property.
   * @see #compName
   */
  public String getCompName() { return getString(compName); }

  /**
   * Set the {@code compName} property.
   * @see #compName
   */
  public void setCompName(String v) { setString(compName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "propName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code propName} property.
   * @see #getPropName
   * @see #setPropName
   */
  public static final Property propName = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code propName} property.
   * @see #propName
   */
  public String getPropName() { return getString(propName); }

  /**
   * Set the {@code propName} property.
   * @see #propName
   */
  public void setPropName(String v) { setString(propName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "address"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code address} property.
   * @see #getAddress
   * @see #setAddress
   */
  public static final Property address = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code address} property.
   * @see #address
   */
  public String getAddress() { return getString(address); }

  /**
   * Set the {@code address} property.
   * @see #address
   */
  public void setAddress(String v) { setString(address, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "dataType"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code dataType} property.
   * @see #getDataType
   * @see #setDataType
   */
  public static final Property dataType = newProperty(Flags.READONLY, 0, null);

  /**
   * Get the {@code dataType} property.
   * @see #dataType
   */
  public int getDataType() { return getInt(dataType); }

  /**
   * Set the {@code dataType} property.
   * @see #dataType
   */
  public void setDataType(int v) { setInt(dataType, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "slotFlags"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code slotFlags} property.
   * @see #getSlotFlags
   * @see #setSlotFlags
   */
  public static final Property slotFlags = newProperty(Flags.READONLY, 0, null);

  /**
   * Get the {@code slotFlags} property.
   * @see #slotFlags
   */
  public int getSlotFlags() { return getInt(slotFlags); }

  /**
   * Set the {@code slotFlags} property.
   * @see #slotFlags
   */
  public void setSlotFlags(int v) { setInt(slotFlags, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "readonly"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code readonly} property.
   * @see #getReadonly
   * @see #setReadonly
   */
  public static final Property readonly = newProperty(Flags.READONLY, false, BFacets.make(BFacets.make("trueText", READONLY), BFacets.make("falseText", WRITABLE)));

  /**
   * Get the {@code readonly} property.
   * @see #readonly
   */
  public boolean getReadonly() { return getBoolean(readonly); }

  /**
   * Set the {@code readonly} property.
   * @see #readonly
   */
  public void setReadonly(boolean v) { setBoolean(readonly, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "facets"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code facets} property.
   * @see #getFacets
   * @see #setFacets
   */
  public static final Property facets = newProperty(Flags.READONLY, BFacets.DEFAULT, null);

  /**
   * Get the {@code facets} property.
   * @see #facets
   */
  public BFacets getFacets() { return (BFacets)get(facets); }

  /**
   * Set the {@code facets} property.
   * @see #facets
   */
  public void setFacets(BFacets v) { set(facets, v, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaPointEntry.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  ////////////////////////////////////////////////////////////////////////
  // Definitions
  ////////////////////////////////////////////////////////////////////////

  private static final Str NIL = Str.make("");

  /**
   * Facet key for Sedona minimum number facet.
   */
  public static final String SED_MIN = "min";

  /**
   * Facet key for Sedona maximum number facet.
   */
  public static final String SED_MAX = "max";

  /**
   * Facet key for Sedona precision number facet.
   */
  public static final String SED_PRECISION = "precision";

  /**
   * Facet key for Sedona radix number facet.
   */
  public static final String SED_RADIX = "radix";

  /**
   * Facet key for Sedona trueText boolean facet.
   */
  public static final String SED_TRUE_TEXT = "trueText";

  /**
   * Facet key for Sedona falseText boolean facet.
   */
  public static final String SED_FALSE_TEXT = "falseText";

  /**
   * Facet key for Sedona nullText boolean facet.
   */
  public static final String SED_NULL_TEXT = "nullText";

  /**
   * Facet key for Sedona unit facet.
   */
  public static final String SED_UNITS = "unit";

  /**
   * Facet key for Sedona range facet.
   */
  public static final String SED_RANGE = "range";


  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  public BSedonaPointEntry()
  {
  }

  /**
   * Only the component name is set, so propName stays empty and isComponentEntry returns true.
   */
  public BSedonaPointEntry(String name)
  {
    setCompName(name);
  }

  /**
   * readonly stays false and facets stay default; use the next constructor or the Slot form to set
   * them.
   */
  public BSedonaPointEntry(String comp, String prop, String address, int dataType, int flags)
  {
    setCompName(comp);
    setPropName(prop);
    setAddress(address);
    setDataType(dataType);
    setSlotFlags(flags);
  }

  public BSedonaPointEntry(String comp, String prop, String address, int dataType, int flags, boolean readonly)
  {
    setCompName(comp);
    setPropName(prop);
    setAddress(address);
    setDataType(dataType);
    setSlotFlags(flags);
    setReadonly(readonly);
  }

  /**
   * Address is the component id and slot id joined by a dot; for example, component 12 and slot 4
   * give "12.4". Readonly comes from the slot's "readonly" facet.
   */
  public BSedonaPointEntry(String comp, int compId, Slot slot)
  {
    setCompName(comp);
    setPropName(slot.name);
    setAddress(compId + "." + slot.id);
    setDataType(slot.type.id);
    setSlotFlags(slot.flags);
    setReadonly(slot.facets.getb("readonly"));
    setFacets(toNiagaraFacets(slot));
  }

  ////////////////////////////////////////////////////////////////
  // BComplex
  ////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * Joins component and property with a dot, such as "ramp1.out". A component entry has an empty
   * propName and yields "ramp1.".
   */
  public String getDefaultProxyName()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(getCompName());
    buf.append('.');
    buf.append(getPropName());
    return buf.toString();
  }

  public boolean isComponentEntry()
  {
    // An empty propName marks an entry that stands for a whole component rather than one of its
    // slots.
    return getPropName().length() == 0;
  }

  public boolean hasChildren()
  {
    // Only children of type BSedonaPointEntry count; other children of this vector are ignored.
    return getChildren().length > 0;
  }

  public BSedonaPointEntry[] getChildren()
  {
    return (BSedonaPointEntry[])getChildren(BSedonaPointEntry.class);
  }

  public boolean isConfig()
  {
    // An action slot never counts as config, even when its CONFIG bit is set.
    return !isAction() && (getSlotFlags() & Slot.CONFIG) != 0;
  }

  public boolean isAction()
  {
    return (getSlotFlags() & Slot.ACTION) != 0;
  }

  public boolean isAsStr()
  {
    // As with isConfig, the AS_STR bit is ignored on action slots.
    return !isAction() && (getSlotFlags() & Slot.AS_STR) != 0;
  }


  ////////////////////////////////////////////////////////////////
  // Facet Conversion
  ////////////////////////////////////////////////////////////////

  private static final BFacets toNiagaraFacets(Slot slot)
  {
    Facets ofacets = slot.facets;
    String[] keys = ofacets.keys();
    // Keys and values are paired by index, so this array must have one entry per key.
    BIDataValue[] values = new BIDataValue[ofacets.size()];
    for(int i=0; i<keys.length; ++i)
    {
      String name = keys[i];
      // min and max are typed from the slot's data type, so a long slot gets long bounds and a
      // float slot gets double bounds.
      if (name.equals("min") || name.equals("max")) 
        values[i] = makeNumberFacet(name, slot.type.id, ofacets);
      else if (name.equals("precision") || 
               name.equals("radix") || 
               name.equals("fieldWidth"))
        values[i] = BInteger.make(ofacets.geti(name));
      else if (name.equals("showSeparators") ||
               name.equals("multiLine") ||
               name.equals("allowNull"))
        values[i] = BBoolean.make(ofacets.getb(name));
      else if (name.equals("unit"))
        values[i] = (BIDataValue)ValueUtil.toNiagaraFacet(name, ofacets.get(name));
      else if (name.equals("range"))
        values[i] = (BIDataValue)ValueUtil.toNiagaraFacet(name, ofacets.get(name));
      else
        values[i] = BString.make(ofacets.get(name, NIL).toString());
    }
    // Keys and values must keep the same order for each key to get its converted value.
    return BFacets.make(keys, values);
  }

  // type is the Sedona type id of the slot
  private static final BIDataValue makeNumberFacet(String name, int type, Facets ofacets)
  {
    // long becomes BLong, float and double become BDouble, and every other type id becomes
    // BInteger, each parsed from the facet's string form.
    switch(type)
    {
      case longId: return BLong.make(ofacets.get(name).toString());
      // Falls through so that float shares the double conversion.
      case floatId:
      case doubleId: return BDouble.make(ofacets.get(name).toString());
      default: return BInteger.make(ofacets.get(name).toString());
    }
  }
}
