/*
 * Drives the program end to end through FenveRel.main and its static Swing fields, checking the
 * main window, the menu actions, the field checks, the rename preview and real renames in
 * temporary folders. Episode titles come from the local XML feed server that startFeed launches
 * once on the proxy port, which the program's HTTP lookups reach through the http.proxyHost and
 * http.proxyPort settings. Helpers fill the name and season fields, click on the event thread, and
 * read either the preview table's rows or the message dialog a click opens. Tests share the static
 * state of FenveRel, RenamePreview, Serie and SerieFr, so closeWindows disposes every window and
 * resets the language and proxy port after each one.
 */
package fenverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job goes through FenveRel.main, against the feed stand-in of stubs/ that the
 * http.proxyHost and http.proxyPort settings of the pom point the program at
 */
public class FenveRelTest {

    /**
     * Read once, before any test changes the property, so closeWindows can restore it and
     * startFeed can serve on it; parseInt fails if the property is unset.
     */
    static final String FEED_PORT = System.getProperty("http.proxyPort");

    /**
     * Each test gets a fresh folder, deleted afterwards, so renames in one test never meet
     * another's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startFeed() throws Exception {
        // Started once for the whole class; the server thread is a daemon, so it does not keep the
        // JVM alive, and it reads stubs/shows.xml relative to the working directory.
        stubs.TvRageFeed.start(Integer.parseInt(FEED_PORT));
    }

    @After
    public void closeWindows() {
        // Hidden windows from earlier tests are disposed too, so later lookups by type, as in
        // dialogOf, find only the current test's windows.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        // The language is static and outlives each test, so it goes back to "en" before the next
        // test calls main.
        FenveRel.lng = "en";
        // Undoes checkLookupWithoutFeed, which points the proxy at port 1, so later lookups reach
        // the feed again.
        System.setProperty("http.proxyPort", FEED_PORT);
    }

    // A temporary folder holding empty files of these names
    File folder(String... names) throws IOException {
        File folder = tmp.newFolder();
        for (String n : names) {
            // Zero-byte files are enough, since the preview and the rename work on the names.
            new File(folder, n).createNewFile();
        }
        return folder;
    }

    // Starts the program and navigates its chooser into the folder
    static void start(File folder, String... args) {
        FenveRel.main(args);
        // Must follow main, which creates the chooser; the preview then lists this folder's files.
        FenveRel.chooser.setCurrentDirectory(folder);
    }

    // Fills both fields, clicks "Rename the files" and gives the preview's rows as "old checked new"
    static List<String> preview(String name, String season) throws Exception {
        FenveRel.name.setText(name);
        FenveRel.season.setText(season);
        // The rows are read as soon as invokeAndWait returns, so this relies on the click's
        // handler filling RenamePreview.model before it ends.
        SwingUtilities.invokeAndWait(FenveRel.b_exec::doClick);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < RenamePreview.model.getRowCount(); i++) {
            // Column 1 holds the old name, 0 the check box and 2 the new name, giving rows such as
            // "long road home 2x03.avi true 03 - Open Doors.avi".
            rows.add(RenamePreview.model.getValueAt(i, 1) + " " + RenamePreview.model.getValueAt(i, 0) + " " + RenamePreview.model.getValueAt(i, 2));
        }
        return rows;
    }

    // The rows expected for these files, in the order that the folder lists them
    static List<String> inListingOrder(File folder, Map<String, String> rows) {
        List<String> expected = new ArrayList<>();
        // listFiles gives no fixed order, so the expected rows follow that same listing; files
        // absent from the map, such as notes.txt, are skipped because the preview is expected to
        // leave them out.
        for (File f : folder.listFiles()) {
            if (rows.containsKey(f.getName())) {
                expected.add(f.getName() + " " + rows.get(f.getName()));
            }
        }
        return expected;
    }

    // Clicks on the event thread, closes the dialog that the click opens and gives its title and message
    static String[] dialogOf(AbstractButton button) throws Exception {
        // invokeLater rather than invokeAndWait, because a modal message dialog blocks the click's
        // handler until it closes, and waiting on it would never return.
        SwingUtilities.invokeLater(button::doClick);
        // Polls at most 400 times, 50 ms apart, about 20 seconds, before failing.
        for (int wait = 0; wait < 400; wait++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JDialog dialog = (JDialog) w;
                    // In a dialog built from a JOptionPane, the pane is the first component of the
                    // content pane.
                    JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                    String[] seen = {dialog.getTitle(), String.valueOf(pane.getMessage())};
                    SwingUtilities.invokeAndWait(dialog::dispose);
                    // Closing the modal dialog lets the rest of the click's handler resume; this
                    // empty task runs after it, so the caller checks effects only once the handler
                    // has finished.
                    SwingUtilities.invokeAndWait(() -> { });
                    return seen;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog opened");
    }

    // Clicks the preview's Rename button and gives the dialog that follows
    static String[] renameDialog() throws Exception {
        JButton rename = null;
        // The last JButton placed directly in the preview window's content pane is taken as the
        // Rename button.
        for (Component c : FenveRel.fenetre.getContentPane().getComponents()) {
            if (c instanceof JButton) {
                rename = (JButton) c;
            }
        }
        return dialogOf(rename);
    }

    static boolean showsTextField(Container c) {
        for (Component cmp : c.getComponents()) {
            // Searches the whole component tree, so a visible text field nested inside the
            // chooser's panels is found too.
            if ((cmp instanceof JTextField && cmp.isShowing()) || (cmp instanceof Container && showsTextField((Container) cmp))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startOpensTheMainWindow() throws Exception {
        start(tmp.getRoot());
        assertEquals("Series Rename - 1.0", FenveRel.window.getTitle());
        JMenuBar bar = FenveRel.window.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Help", bar.getMenu(1).getText());
        assertTrue(FenveRel.name.isShowing() && FenveRel.season.isShowing());
        assertEquals("Rename the files", FenveRel.b_exec.getText());
        assertTrue(FenveRel.b_exec.isShowing() && FenveRel.chooser.isShowing());
        // The chooser is embedded with no Open or Cancel buttons and no file-name field; the
        // folder is only browsed here, and the action goes through b_exec.
        assertFalse(FenveRel.chooser.getControlButtonsAreShown());
        assertFalse(showsTextField(FenveRel.chooser));
    }

    @Test
    public void newSessionEmptiesBothFields() throws Exception {
        start(tmp.getRoot());
        FenveRel.name.setText("Harbor Lights");
        FenveRel.season.setText("1");
        SwingUtilities.invokeAndWait(FenveRel.file_new::doClick);
        assertEquals("", FenveRel.name.getText());
        assertEquals("", FenveRel.season.getText());
    }

    // Run in a child JVM by exitEndsTheProgram, since Exit ends the JVM
    public static class ExitMain {
        public static void main(String[] args) {
            FenveRel.main(args);
            // Clicked directly, off the event thread; the Exit action must end this JVM with
            // status 0 for the parent test to pass.
            FenveRel.file_exit.doClick();
        }
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        // Same java binary and classpath as the tests, with the child's output shown in the test
        // log.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), ExitMain.class.getName()).inheritIO().start();
        boolean ended = child.waitFor(60, TimeUnit.SECONDS);
        // Ends a child that hung so it does not outlive the test; if it did hang, assertTrue fails
        // before exitValue is read.
        child.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, child.exitValue());
    }

    @Test
    public void helpShowsItsMessage() throws Exception {
        start(tmp.getRoot());
        String[] dialog = dialogOf(FenveRel.help_help);
        assertEquals("Get some help!", dialog[0]);
        assertEquals("You may find some help at http://fenverel.example", dialog[1]);
    }

    // The preview of season 2 of a show with a name of several words, started with these arguments
    File checkSeasonTwoPreview(String... args) throws Exception {
        File folder = folder("The.Long.Road.Home.S02E01.mkv", "long road home 2x03.avi", "The.Long.Road.Home.S02E09.mkv", "notes.txt");
        start(folder, args);
        // Each name gives episode 1, 3 or 9 of season 2 and keeps its extension, so S02E01.mkv
        // becomes "01 - Homecoming.mkv"; episode 9 gets the not-found title and an unchecked row.
        assertEquals(inListingOrder(folder, Map.of(
                "The.Long.Road.Home.S02E01.mkv", "true 01 - Homecoming.mkv",
                "long road home 2x03.avi", "true 03 - Open Doors.avi",
                "The.Long.Road.Home.S02E09.mkv", "false 09 - ##Not Found.##.mkv")),
                preview("long road home", "2"));
        return folder;
    }

    // A lookup that can't reach the feed finds nothing, rather than the season loaded before
    static void checkLookupWithoutFeed(File folder) throws Exception {
        // Port 1 sends the lookups where they cannot connect.
        System.setProperty("http.proxyPort", "1");
        assertEquals(inListingOrder(folder, Map.of(
                "The.Long.Road.Home.S02E01.mkv", "false 01 - ##Not Found.##.mkv",
                "long road home 2x03.avi", "false 03 - ##Not Found.##.avi",
                "The.Long.Road.Home.S02E09.mkv", "false 09 - ##Not Found.##.mkv")),
                preview("harbor lights", "2"));
    }

    @Test
    public void renameTheFilesOpensThePreview() throws Exception {
        checkLookupWithoutFeed(checkSeasonTwoPreview());
    }

    @Test
    public void frenchLookupsGoThroughSerieFr() throws Exception {
        // Cleared first, so the assertions show which class loaded the season.
        Serie.seasonRoot = null;
        SerieFr.season = null;
        File folder = checkSeasonTwoPreview("fr");
        assertNotNull(SerieFr.season);
        assertNull(Serie.seasonRoot);
        checkLookupWithoutFeed(folder);
    }

    @Test
    public void renameTheFilesChecksTheFields() throws Exception {
        start(tmp.getRoot());
        // Set to null so the assertNull checks prove that no preview window opened on invalid
        // input.
        FenveRel.fenetre = null;
        // The name is still empty from start, so the first check is the one on empty fields.
        FenveRel.season.setText("2");
        assertEquals("You have to fill the series' name and the season number to continue !", dialogOf(FenveRel.b_exec)[1]);
        assertNull(FenveRel.fenetre);
        FenveRel.name.setText("Harbor Lights");
        FenveRel.season.setText("two");
        String[] dialog = dialogOf(FenveRel.b_exec);
        assertEquals("Error", dialog[0]);
        assertEquals("The season number has to be a... well... number...", dialog[1]);
        assertNull(FenveRel.fenetre);
    }

    @Test
    public void previewRenameRenamesTheCheckedFiles() throws Exception {
        File folder = folder("The.Long.Road.Home.S02E01.mkv", "long road home 2x03.avi");
        start(folder);
        List<String> rows = preview("The Long Road Home", "2");
        // Unchecks the 2x03 row; the folder listing afterwards shows that only checked rows are
        // renamed.
        RenamePreview.model.setValueAt(false, rows.indexOf("long road home 2x03.avi true 03 - Open Doors.avi"), 0);
        assertEquals("Your files have been successfully renamed !", renameDialog()[1]);
        assertEquals(Set.of("01 - Homecoming.mkv", "long road home 2x03.avi"), Set.of(folder.list()));
        // A successful rename closes the preview and empties both fields.
        assertFalse(FenveRel.fenetre.isDisplayable());
        assertEquals("", FenveRel.name.getText());
        assertEquals("", FenveRel.season.getText());
    }

    @Test
    public void previewRenameSaysWhenFilesStay() throws Exception {
        // Episode 4's title holds a "/", which would move its file into the folder "04 - Before ",
        // and episode 1's new name is taken by a file already
        File folder = folder("The.Long.Road.Home.S02E01.mkv", "01 - Homecoming.mkv", "The.Long.Road.Home.S02E04.mkv");
        new File(folder, "04 - Before ").mkdir();
        start(folder);
        preview("The Long Road Home", "2");
        String[] dialog = renameDialog();
        assertEquals("Error", dialog[0]);
        assertEquals("Some files could not be renamed !", dialog[1]);
        // Both failures leave every name as it was.
        assertEquals(Set.of("The.Long.Road.Home.S02E01.mkv", "01 - Homecoming.mkv", "The.Long.Road.Home.S02E04.mkv", "04 - Before "), Set.of(folder.list()));
    }

    @Test
    public void unknownSeriesGivesUncheckedRows() throws Exception {
        start(folder("Show.S01E01.mkv"));
        assertEquals(List.of("Show.S01E01.mkv false 01 - ##Not Found.##.mkv"), preview("Nothing Like This", "1"));
    }

    @Test
    public void episodeNumberFromTheFileName() {
        // The field gets the season these names carry, 2, without opening the window.
        FenveRel.season = new JTextField("2");
        Serie serie = new Serie();
        assertEquals(12, serie.getNumFromFile("12"));
        assertEquals(5, serie.getNumFromFile("Show.S02E05.720p"));
        // A three-digit group beginning with the season, 205, gives episode 5.
        assertEquals(5, serie.getNumFromFile("Show 205 HDTV"));
        assertEquals(7, serie.getNumFromFile("Show 2x07"));
        assertEquals(9, serie.getNumFromFile("09 The Pilot"));
        // Expects the later number, 34, not 12.
        assertEquals(34, serie.getNumFromFile("Part12 v34"));
        assertEquals(7, serie.getNumFromFile("Part 7"));
        // -1 when the name holds no number.
        assertEquals(-1, serie.getNumFromFile("Pilot"));
    }

    @Test
    public void episodeNameOutsideTheSeason() {
        Serie serie = new Serie();
        SerieFr serieFr = new SerieFr();
        serie.loadSeason(101, 1);
        serieFr.loadSeason(101, 1);
        // Show 101's first season has three episodes, so 3 is found and 0 and 4 fall outside it.
        assertEquals("The Night Bus", serie.getEpisodeName(3));
        assertEquals("The Night Bus", serieFr.getEpisodeName(3));
        assertEquals("##Not Found.##", serie.getEpisodeName(0));
        assertEquals("##Not Found.##", serie.getEpisodeName(4));
        assertEquals("##Not Found.##", serieFr.getEpisodeName(0));
        assertEquals("##Not Found.##", serieFr.getEpisodeName(4));
        // After season 3 is loaded, episode 1 is no longer found, so loading a season replaces the
        // titles from the previous one.
        serie.loadSeason(101, 3);
        serieFr.loadSeason(101, 3);
        assertEquals("##Not Found.##", serie.getEpisodeName(1));
        assertEquals("##Not Found.##", serieFr.getEpisodeName(1));
    }
}
