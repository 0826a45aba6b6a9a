import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The jobs run through the scanner stand-in, stubs/wifiscan, over lists written here. MakeGraph
 * keeps its data in static fields, so one window serves the window tests, which run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WifiDisplayTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static final String A = "00:11:22:33:44:01,café-ネット,1,-40,90,Infrastructure";
    static final String B = "00:11:22:33:44:02,Office,6,-70,50,Adhoc";
    static MakeGraph window;
    /** Set when the tables or the chart's data change off the event thread, which paints them. */
    static volatile boolean offEventThread;

    /**
     * Writes each given network as one UTF-8 line of a file named name in the temporary folder,
     * replacing any earlier file of that name, so later scans of the same path see the new
     * contents; with no networks the file is empty.
     */
    static File list(String name, String... networks) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), Arrays.asList(networks), StandardCharsets.UTF_8);
        return f;
    }

    /**
     * The scan jobs take their command from this system property, so every test sets it before
     * scanning.
     */
    static void scanner(String command) {
        System.setProperty("wifiscan.command", command);
    }

    @Test
    public void test1ScanPrintsEachNetwork() throws Exception {
        scanner("sh stubs/wifiscan " + list("two.txt", A, B));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is captured as UTF-8 with autoflush so the non-ASCII name in A survives the round
        // trip and nothing stays buffered when the stream is restored.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ImportData.main(new String[0]);
        } finally {
            // Restoring in finally keeps later tests printing to the real console even if main
            // throws.
            System.setOut(console);
        }
        String printed = out.toString("UTF-8");
        // The newline on each side makes the check match a whole line, with the six
        // comma-separated fields printed separated by single spaces.
        assertTrue(printed, printed.contains("\n00:11:22:33:44:01 café-ネット 1 -40 90 Infrastructure\n"));
        assertTrue(printed, printed.contains("\n00:11:22:33:44:02 Office 6 -70 50 Adhoc\n"));
        assertEquals(2, ImportData.getwifinumber());
    }

    @Test
    public void test1ScanOfNothingGivesNoNetworks() throws Exception {
        scanner("sh stubs/wifiscan " + list("empty.txt"));
        ImportData.getBSSData();
        assertEquals(0, ImportData.getwifinumber());
        // A command that cannot run must still leave the count at zero rather than failing the
        // test.
        scanner("no-such-scanner");
        ImportData.getBSSData();
        assertEquals(0, ImportData.getwifinumber());
    }

    @Test
    public void test2WindowStartShowsTheLastScan() throws Exception {
        // Each scan moves one network from the pool into the list, so it finds one more.
        File pool = list("pool.txt", A, B), grown = list("grown.txt");
        // Each run appends the pool's first line to grown, then deletes that line from the pool;
        // two rows in grown afterwards show both pool lines have moved.
        File script = list("growing", "head -n 1 " + pool + " >> " + grown, "sed -i 1d " + pool,
                "sh stubs/wifiscan " + grown);
        scanner("sh " + script);
        window = new MakeGraph("test");
        // The flag is only ever OR-ed, so one change off the event thread keeps it true for the
        // rest of the tests.
        TableModelListener onEventThread = e -> offEventThread |= !SwingUtilities.isEventDispatchThread();
        window.defaultModel.addTableModelListener(onEventThread);
        window.defaultModelChannel.addTableModelListener(onEventThread);
        MakeGraph.dataset.addChangeListener(e -> offEventThread |= !SwingUtilities.isEventDispatchThread());
        MakeGraph.initTable(window);
        assertFalse(offEventThread);
        assertEquals(2, window.defaultModel.getRowCount());
        // Rows start with a 1-based Integer index, followed by the scanned fields as strings.
        assertEquals(Arrays.asList(1, "00:11:22:33:44:01", "café-ネット", "1", "-40", "90", "Infrastructure"),
                window.defaultModel.getDataVector().get(0));
        assertEquals(2, window.defaultModel.getValueAt(1, 0));
        assertEquals("00:11:22:33:44:02", window.defaultModel.getValueAt(1, 1));
        // With networks on channels 1 and 6 the channel table still holds a single row of counts.
        assertEquals(1, window.defaultModelChannel.getRowCount());
        // The chart holds one series per network, numbered from 0, so two networks make series 1
        // visible and series 2 hidden.
        assertTrue(window.xyplot.getRenderer().isSeriesVisible(1));
        assertFalse(window.xyplot.getRenderer().isSeriesVisible(2));
    }

    @Test
    public void test3ClickThickensThatRowsLine() throws Exception {
        // The cell's bounds are read first so the press can land one pixel inside row 1.
        Rectangle row = window.table.getCellRect(1, 1, true);
        SwingUtilities.invokeAndWait(() -> {
            window.table.setRowSelectionInterval(1, 1);
            window.table.dispatchEvent(new MouseEvent(window.table, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, row.x + 1, row.y + 1,
                    1, false, MouseEvent.BUTTON1));
        });
        // The pressed row's line is drawn four units wide, while the other row keeps width 1.
        assertEquals(4f, ((BasicStroke) window.xyplot.getRenderer().getSeriesStroke(1)).getLineWidth(), 0);
        assertEquals(1f, ((BasicStroke) window.xyplot.getRenderer().getSeriesStroke(0)).getLineWidth(), 0);
    }

    /** Waits up to ten seconds for what the refresh thread shows to become the expected text. */
    static void waitFor(String expected, Supplier<String> shown) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(shown.get()); i++)
            Thread.sleep(100);
        assertEquals(expected, shown.get());
    }

    @Test
    public void test4RefreshUpdatesKnownRowsAndAppendsNewOnes() throws Exception {
        // The pool is empty by now, so the script appends nothing and this rewrite alone decides
        // the next scan: A's signal changes and a third network is added.
        list("grown.txt", A.replace("-40", "-50"), B, "00:11:22:33:44:03,Lab,6,-80,30,Infrastructure");
        Thread refresh = new Thread(() -> MakeGraph.myRefresh(window));
        // As a daemon, a refresh that keeps running cannot hold the test JVM open after the last
        // test.
        refresh.setDaemon(true);
        refresh.start();
        waitFor("[[1, 00:11:22:33:44:01, café-ネット, 1, -50, 90, Infrastructure],"
                + " [2, 00:11:22:33:44:02, Office, 6, -70, 50, Adhoc],"
                + " [3, 00:11:22:33:44:03, Lab, 6, -80, 30, Infrastructure]]",
                () -> window.defaultModel.getDataVector().toString());
        // With A on channel 1 and B and Lab on channel 6, the count after the label is 1 in the
        // first column and 2 in the sixth.
        waitFor("[[number, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0]]",
                () -> window.defaultModelChannel.getDataVector().toString());
        assertTrue(window.xyplot.getRenderer().isSeriesVisible(2));
        // The new series 2 belongs to Lab, so its first value is Lab's signal, -80.
        assertEquals(-80.0, MakeGraph.dataset.getSeries(2).getValue(0).doubleValue(), 0);
        assertFalse(offEventThread);
    }
}
