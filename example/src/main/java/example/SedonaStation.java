package example;

import com.tridium.sedonanet.driver.BSedonaAddress;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaNetwork;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BStation;

/**
 * The host's part: a station holding a Sedona network with one device for each
 * loopback address on the command line, started as the host starts it.
 */
public class SedonaStation
{
  public static void main(String[] args) throws Exception
  {
    BStation station = new BStation();
    BSedonaNetwork network = new BSedonaNetwork();
    station.add("SedonaNetwork", network);
    for (int i = 0; i < args.length; i++)
    {
      BSedonaDevice device = new BSedonaDevice();
      device.setAddress(new BSedonaAddress(args[i], 1876));
      device.setCredentials(new BUsernameAndPassword("admin", "pw"));
      network.add("device" + (i + 1), device);
    }

    station.startStation();
    station.startServices();
    Runtime.getRuntime().addShutdownHook(new Thread(station::stopStation));

    while (true)
    {
      System.out.println("station: " + network.getName() + " " + network.getStatus() + " " + network.getFaultCause());
      for (int i = 0; i < network.getDeviceList().length; i++)
        System.out.println("station:   " + network.getDeviceList()[i].getName() + " " + network.getDeviceList()[i].getAddress() + " " + network.getDeviceList()[i].getStatus());
      Thread.sleep(10000);
    }
  }
}
