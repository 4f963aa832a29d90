/*
 * String constants shared by the chopan virtual components: slot names read from sedona shadows,
 * and the sedona type qnames used to match and create components, with Pt and Wr pairs for
 * read-only and writable points.
 */
package com.tridium.sedonanet.chopan.virtual;

interface IChopan
{
  String AddressSlot = "address";
  String PortSlot = "port";
  String UriSlot = "uri";
  String StatusSlot = "statusCode";
  String OutSlot = "out";
  String InSlot = "in";

  /** Sedona qnames */
  String ChopanNetworkQname = "chopan::ChopanNetwork";
  /**
   * The network matches this qname when creating device shadows and uses it when adding devices
   * through sox.
   */
  String ChopanDeviceQname = "chopan::ChopanDevice";
  String ChopanPointQname = "chopan::ChopanPoint";
  String BoolPointQname = "chopan::ChoBoolPt";
  String BoolWritableQname = "chopan::ChoBoolWr";
  String FloatPointQname = "chopan::ChoFltPt";
  String FloatWritableQname = "chopan::ChoFltWr";
  String NumericPointQname = "chopan::ChoNumPt";
  String NumericWritableQname = "chopan::ChoNumWr";
  String StrPointQname = "chopan::ChoStrPt";
  String StrWritableQname = "chopan::ChoStrWr";
}
