package example;

import com.tridium.sedonanet.driver.BSedonaAddress;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaNetwork;
import com.tridium.sedonanet.user.BSedonaUserManagementService;

import javax.baja.job.BJobService;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BStation;

/**
 * The host's part: a station holding a job service, the Sedona user management service and a
 * Sedona network with one device for each loopback address on the command line, started as the
 * host starts it.
 */
public class SedonaStation
{
  /** The station as the host holds it, before its start */
  public static BStation make(String... addresses)
  {
    BStation station = new BStation();
    station.add("JobService", new BJobService());
    station.add("UserService", new javax.baja.user.BUserService());
    station.add("SedonaUserManagementService", new BSedonaUserManagementService());
    BSedonaNetwork network = new BSedonaNetwork();
    station.add("SedonaNetwork", network);
    for (int i = 0; i < addresses.length; i++)
      network.add("device" + (i + 1), device(addresses[i]));
    return station;
  }

  /** A device at the address on the Sox port, with the sample apps' credentials */
  public static BSedonaDevice device(String address)
  {
    BSedonaDevice device = new BSedonaDevice();
    device.setAddress(new BSedonaAddress(address, 1876));
    device.setCredentials(new BUsernameAndPassword("admin", "pw"));
    return device;
  }

  public static void main(String[] args) throws Exception
  {
    BStation station = make(args);
    BSedonaNetwork network = (BSedonaNetwork)station.get("SedonaNetwork");
    network.getChopanServer().setEnabled(true);

    station.startStation();
    station.startServices();
    Runtime.getRuntime().addShutdownHook(new Thread(station::stopStation));

    while (true)
    {
      System.out.println("station: " + network.getName() + " " + network.getStatus() + " " + network.getFaultCause());
      System.out.println("station:   chopanServer " + network.getChopanServer().getStatus() + " " + network.getChopanServer().getFaultCause());
      for (int i = 0; i < network.getDeviceList().length; i++)
        System.out.println("station:   " + network.getDeviceList()[i].getName() + " " + network.getDeviceList()[i].getAddress() + " " + network.getDeviceList()[i].getStatus());
      Thread.sleep(10000);
    }
  }
}
