/*
 * Runs an external scan command, reads its whole standard output as UTF-8 text, splits it on
 * commas and groups each run of six fields into a BSSDataUnit. The split result stays in the
 * static srcstring, and getwifinumber counts records from it. getwifinumber therefore reflects the
 * most recent getBSSData call and must come after one.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ImportData {
    static Process p;

    static String[] srcstring = null;

    public static String[] openApplication(String filePath) {
        StringBuffer text = new StringBuffer("");
        try {
            p = Runtime.getRuntime().exec(filePath);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            int ch;
            while ((ch = br.read()) != -1) {
                // The output is read as UTF-8 text, so SSIDs that are not ASCII keep their
                // characters.
                text.append((char) ch);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the command cannot be started, the stack trace is printed and whatever text was read,
        // possibly none, is still split.
        return mysplit(text);
    }

    public static String[] mysplit(StringBuffer str) {
        return str.toString().split(",");
    }

    public static void output(String[] aa) {
        System.out.println("***********以下内容为分割后的结果***********");
        for (int i = 0; i < aa.length; i++) {
            System.out.println(":::" + aa[i] + ":::");
        }
    }

    public static BSSDataUnit[] getBSSData() {
        // Each call replaces srcstring. The command can be chosen with the wifiscan.command system
        // property.
        srcstring = openApplication(System.getProperty("wifiscan.command", ".\\WifiScan.exe"));
        BSSDataUnit[] bssdata = new BSSDataUnit[999];
        int bssdatasize = 6;
        int i = 0;
        // The record count is (length - 1) / 6, which drops one trailing field. For example, 13
        // fields give 2 records from fields 0 to 11, and field 12 is ignored. Only that many slots
        // are filled, and the rest of the 999 stay null.
        for (int bssdatacnt = 0; bssdatacnt < (srcstring.length - 1) / bssdatasize; bssdatacnt++) {
            bssdata[bssdatacnt] = new BSSDataUnit();
            bssdata[bssdatacnt].setMacadd(srcstring[i]);
            bssdata[bssdatacnt].setSsid(srcstring[i + 1]);
            bssdata[bssdatacnt].setChannel(srcstring[i + 2]);
            bssdata[bssdatacnt].setRssi(srcstring[i + 3]);
            bssdata[bssdatacnt].setLinkquality(srcstring[i + 4]);
            bssdata[bssdatacnt].setBsstype(srcstring[i + bssdatasize - 1]);
            i += bssdatasize;
        }
        return bssdata;
    }

    public static int getwifinumber() {
        // Uses the same formula as getBSSData on the last split, so it equals the number of filled
        // slots that call returned.
        return (srcstring.length - 1) / 6;
    }

    public static void main(String[] args) {
        BSSDataUnit[] bssdata = getBSSData();
        output(srcstring);
        for (int i = 0; i < getwifinumber(); i++)
            bssdata[i].output();
    }

}
