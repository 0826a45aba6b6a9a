/*
 * Shows a window with a per-channel count table at the top, a table of scanned networks in the
 * centre and an RSSI-over-time chart at the bottom, refreshed about once a second from ImportData
 * scans. initTable fills the first rows and registers one time series per possible network.
 * myRefresh then loops forever, merging each scan into bssData by MAC address and adding an RSSI
 * point per known network. Slot index i ties together bssData[i], table row i and series i, and a
 * click on a row thickens the matching series. main must run the constructor, initTable and
 * myRefresh in that order, because each step uses objects the previous one creates.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.ApplicationFrame;

public class MakeGraph extends ApplicationFrame {
    JTable table = null, tableChannel = null;
    DefaultTableModel defaultModel = null, defaultModelChannel = null;
    static String[] name = { "seq", "MAC", "SSID", "Channel", "RSSI", "LinkQuality (0-100)", "BssType" };
    /**
     * Zero rows, so the network table starts empty and the header comes from name.
     */
    static String[][] data = new String[0][7];
    /**
     * Only channels 1 to 13 get a column. channelcount is indexed directly by channel number, so
     * index 0 is not shown.
     */
    static String[] nameChannel = { "Channel", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13" };
    static String[][] dataChannel = new String[0][14];
    /**
     * One series per slot, with series i following bssData[i].
     */
    static TimeSeries[] allTimeSeries;
    static TimeSeriesCollection dataset = new TimeSeriesCollection();

    XYPlot xyplot;
    /**
     * Accumulates every network seen since start, with number counting its filled slots. bssData2
     * and number2 hold only the latest scan.
     */
    static BSSDataUnit[] bssData = null;
    static int number;
    static BSSDataUnit[] bssData2 = null;
    static int number2;

    static int maxBssNum = 999;
    /**
     * Sized maxBssNum so that any parsed channel number below 999 is a valid index, though only 1
     * to 13 are displayed.
     */
    static int[] channelcount = null;

    public MakeGraph(final String title) {
        super(title);
        defaultModel = new DefaultTableModel(data, name);
        defaultModelChannel = new DefaultTableModel(dataChannel, nameChannel);
        table = new JTable(defaultModel);
        tableChannel = new JTable(defaultModelChannel);
        table.setPreferredScrollableViewportSize(new Dimension(800, 150));
        tableChannel.setPreferredScrollableViewportSize(new Dimension(800, 14));
        JScrollPane s = new JScrollPane(table);
        JScrollPane sChannel = new JScrollPane(tableChannel);
        add(s, BorderLayout.CENTER);
        add(sChannel, BorderLayout.NORTH);
        setTitle("Wifi Display");
        pack();
        setVisible(true);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // Must run after the tables are added: it sets xyplot, which initTable and myRefresh use,
        // and packs again to fit the chart.
        createTimeSeriesChart();
    }

    private static XYDataset createDataset() {
        return dataset;
    }

    public void createTimeSeriesChart() {
        // Uses the shared static dataset, so series added later in initTable appear without
        // rebuilding the chart.
        final JFreeChart timeSeriesChart = ChartFactory.createTimeSeriesChart("", "",
                "RSSI[dBm]", createDataset(), true, true, false);
        timeSeriesChart.setBackgroundPaint(Color.WHITE);
        final ChartPanel chartPanel = new ChartPanel(timeSeriesChart);
        chartPanel.setMouseZoomable(false);
        add(chartPanel, BorderLayout.SOUTH);
        pack();
        xyplot = timeSeriesChart.getXYPlot();
        final ValueAxis valueaxis = xyplot.getRangeAxis();
        valueaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Fixes the RSSI axis to -101 through -30 dBm instead of auto-ranging.
        valueaxis.setLowerBound(-101);
        valueaxis.setUpperBound(-30);
    }

    /**
     * Never returns. Each pass scans, which waits for the external command, then applies the
     * results on the event thread, then sleeps one second.
     */
    public static void myRefresh(MakeGraph tu) {
        while (true) {
            bssData2 = ImportData.getBSSData();
            number2 = ImportData.getwifinumber();
            // The merge, the series, the counts and the rows change on the event thread, which
            // paints them.
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (int i = 0; i < number2; i++) {
                        boolean has = false;
                        int j;
                        // Searches linearly by MAC. A match replaces that slot, so a network keeps
                        // its index across scans, and a new MAC is appended at number. For
                        // example, with A and B stored (number 2) and a scan of B and C, B
                        // overwrites slot 1, C goes to slot 2, and number becomes 3.
                        for (j = 0; j < number; j++) {
                            if (bssData2[i].getMacadd().equals(bssData[j].getMacadd())) {
                                has = true;
                                break;
                            }
                        }
                        if (has) {
                            bssData[j] = bssData2[i];
                        } else {
                            bssData[number++] = bssData2[i];
                        }
                    }
                    for (int ii = 0; ii < number; ii++) {
                        // new Second() is the current second, and addOrUpdate overwrites the point
                        // if two passes fall in the same second. A non-numeric RSSI throws here,
                        // comes back wrapped from invokeAndWait and ends the loop.
                        allTimeSeries[ii].addOrUpdate(new Second(), Double.parseDouble(bssData[ii].getRssi()));
                        // Makes newly appended slots visible, since initTable hid every slot at or
                        // past the first count.
                        tu.xyplot.getRenderer().setSeriesVisible(ii, true);
                    }
                    // チャンネル数
                    for (int i = 1; i < 14; i++) {
                        channelcount[i] = 0;
                    }
                    for (int i = 0; i < number; i++)
                        channelcount[Integer.parseInt(bssData[i].getChannel())]++;
                    // Replaces the single count row. initTable adds a placeholder so the first
                    // pass has a row to remove.
                    tu.defaultModelChannel.removeRow(0);
                    tu.defaultModelChannel.addRow(new Object[] { "number", channelcount[1], channelcount[2],
                            channelcount[3], channelcount[4], channelcount[5], channelcount[6],
                            channelcount[7], channelcount[8],
                            channelcount[9], channelcount[10], channelcount[11], channelcount[12], channelcount[13] });

                    // Resetting to the zero-row data empties the table, so rows are rebuilt in
                    // bssData order and row i matches series i.
                    tu.defaultModel.setDataVector(data, name);
                    for (int i = 0; i < tu.defaultModel.getRowCount(); i++)
                        tu.defaultModel.removeRow(i);
                    for (int i = 0; i < number; i++) {
                        // 単に表に情報を追加
                        final Object[] obj = { tu.defaultModel.getRowCount() + 1,
                                bssData[i].getMacadd(), bssData[i].getSsid(),
                                bssData[i].getChannel(), bssData[i].getRssi(),
                                bssData[i].getLinkquality(), bssData[i].getBsstype() };
                        tu.defaultModel.addRow(obj);
                    }
                });
            } catch (InterruptedException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setJtableListener(MakeGraph tu) {
        tu.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                // チャートに選択されたテーブルの行に対応したグラフだけ線を太くする
                for (int i = 0; i < maxBssNum; i++) {
                    // Every series is reset to width 1 first, so only the newly selected one stays
                    // thick.
                    tu.xyplot.getRenderer().setSeriesStroke(i, new BasicStroke(1f));
                }
                // The selected row index is used directly as the series index, relying on rows and
                // series sharing slot order.
                tu.xyplot.getRenderer().setSeriesStroke(tu.table.getSelectedRow(),
                        new BasicStroke(4f));
            }
        });
    }

    public static void initTable(MakeGraph tu) {
        // Channel counts are allocated here, before the first refresh increments them.
        channelcount = new int[maxBssNum];
        setJtableListener(tu);
        bssData2 = ImportData.getBSSData();
        bssData = ImportData.getBSSData();
        // bssData and both counts come from the second scan, because getwifinumber reads
        // whichever scan ran last.
        number = number2 = ImportData.getwifinumber();
        // The rows, the counts and the series are set on the event thread, which paints them.
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < number; i++) {
                    try {
                        final Object[] obj = { tu.defaultModel.getRowCount() + 1,
                                bssData[i].getMacadd(), bssData[i].getSsid(), bssData[i].getChannel(),
                                bssData[i].getRssi(), bssData[i].getLinkquality(),
                                bssData[i].getBsstype() };
                        tu.defaultModel.addRow(obj);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Placeholder row, replaced by real counts on the first refresh.
                tu.defaultModelChannel.addRow(new Object[] { "number", 1, 2 });

                // All maxBssNum series are created up front so dataset indexes never shift. Each
                // is named by its 1-based slot number, matching the seq column.
                allTimeSeries = new TimeSeries[maxBssNum];
                for (int i = 0; i < maxBssNum; i++) {
                    try {
                        allTimeSeries[i] = new TimeSeries("" + (i + 1));
                    } catch (NullPointerException e) {
                        System.out.println("***" + i);
                    }
                }
                for (int i = 0; i < maxBssNum; i++) {
                    dataset.addSeries(allTimeSeries[i]);
                    // Slots beyond the initial scan are hidden until myRefresh fills them.
                    if (i >= number) {
                        tu.xyplot.getRenderer().setSeriesVisible(i, false);
                    }
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        final MakeGraph tu = new MakeGraph("Name");
        initTable(tu);
        // Blocks forever, and the window's close handler ends the program.
        myRefresh(tu);
    }
}
