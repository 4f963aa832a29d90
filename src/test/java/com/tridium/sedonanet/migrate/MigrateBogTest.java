/*
 * Runs MigrateBog on station .bog files in a per-test temp directory and checks the result. The
 * first test migrates a resource station that holds a Sedona network. It checks that the input is
 * kept unchanged under the name preMigrate_ plus the file name, and that the rewritten file
 * decodes into a network holding the device, its address and a tuning policy's comm type. The
 * second shows that a station without such a network still decodes with its folder intact and
 * still gets a backup. The third runs the class's main in a separate JVM to read its exit codes.
 */
package com.tridium.sedonanet.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaDeviceFolder;
import com.tridium.sedonanet.driver.BSedonaNetwork;
import com.tridium.sedonanet.driver.point.BSedonaPointComm;
import com.tridium.sedonanet.driver.point.BSedonaTuningPolicy;

import java.io.File;
import java.nio.file.Files;

import javax.baja.io.ValueDocDecoder;
import javax.baja.sys.BComponent;
import javax.baja.util.BFolder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MigrateBogTest
{
  /**
   * Not static, so each test gets a fresh directory.
   */
  @TempDir File dir;

  @Test
  public void migratesAnOldSedonaNetwork() throws Exception
  {
    File bog = copy("old-station.bog");

    new MigrateBog(bog).convert();

    // The backup's text must equal the original resource exactly.
    assertEquals(Files.readString(new File("src/test/resources/old-station.bog").toPath()), Files.readString(new File(dir, "preMigrate_station.bog").toPath()));
    // The converted file must begin with the character P; ValueDocDecoder then reads it back
    // below.
    assertEquals('P', Files.readAllBytes(bog.toPath())[0]);
    BComponent station = new ValueDocDecoder(bog).decodeDocument().asComponent();
    BSedonaNetwork net = (BSedonaNetwork)station.get("SedonaNetwork");
    // After migration the device sits under the folder Floor1 of the network.
    BSedonaDevice d = (BSedonaDevice)((BSedonaDeviceFolder)net.get("Floor1")).get("kitchen");
    assertEquals("127.0.0.2", d.getAddress().getIp());
    assertEquals(1877, d.getAddress().getSoxPort());
    assertEquals(BSedonaPointComm.chopan, ((BSedonaTuningPolicy)net.getTuningPolicies().get("fast")).getCommType());
  }

  @Test
  public void keepsABogWithoutASedonaNetwork() throws Exception
  {
    File bog = new File(dir, "plain.bog");
    // A minimal station with only a Notes folder and no Sedona network.
    Files.writeString(bog.toPath(), "<bajaObjectGraph version=\"1.0\"><p m=\"b=baja\" t=\"b:Station\"><p n=\"Notes\" t=\"b:Folder\"/></p></bajaObjectGraph>");

    new MigrateBog(bog).convert();

    BComponent station = new ValueDocDecoder(bog).decodeDocument().asComponent();
    assertEquals(BFolder.TYPE, station.get("Notes").getType());
    // A backup is written even though nothing is migrated.
    assertTrue(new File(dir, "preMigrate_plain.bog").exists());
  }

  @Test
  public void startEndsWithItsUsageAndExitCodes() throws Exception
  {
    // The process exits with 1 when given no arguments and with 2 when given the path of a missing
    // file.
    assertEquals(1, run());
    assertEquals(2, run(new File(dir, "missing.bog").getPath()));
  }

  private File copy(String name) throws Exception
  {
    File f = new File(dir, "station.bog");
    Files.copy(new File("src/test/resources/" + name).toPath(), f.toPath());
    return f;
  }

  private static int run(String... args) throws Exception
  {
    // Four fixed parts (the java binary, -cp, this JVM's classpath and the main class), followed
    // by the arguments.
    String[] cmd = new String[4 + args.length];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = MigrateBog.class.getName();
    System.arraycopy(args, 0, cmd, 4, args.length);
    // inheritIO sends the child's output to this test's console; waitFor returns its exit code.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    return p.waitFor();
  }
}
