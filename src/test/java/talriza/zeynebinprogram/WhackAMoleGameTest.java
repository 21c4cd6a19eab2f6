/*
 * Tests a whack-a-mole game by opening its real window, driving its controls on the JavaFX thread
 * and then reading the settings and workbook files it writes. Each test first writes settings.txt,
 * and sometimes squares.txt, and only then calls open(), because the game reads these files when
 * it starts. Every node access goes through fx, which queues a Callable on the FX thread and
 * blocks for its result. waitFor and waitForDialog poll through fx until the game's timers have
 * moved the run far enough. Between tests, removeFiles resets the files to the game's defaults and
 * closeWindows hides every window.
 */
package talriza.zeynebinprogram;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xddf.usermodel.chart.XDDFLineChartData;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the game through its own window and controls on the JavaFX thread. Runs in Surefire's
 * working directory under target/, where the game reads and writes its files.
 */
class WhackAMoleGameTest {

    /**
     * Replaced on each open() call; button, squares and pressF11 always act on the most recent
     * game and stage.
     */
    private WhackAMoleGame game;
    private Stage stage;

    @BeforeAll
    static void startJavaFx() {
        // Starts the toolkit once for the whole class, since a second Platform.startup in the same
        // JVM throws. Turning off implicit exit keeps the FX thread alive after closeWindows hides
        // the last window, so later tests can still queue work on it.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void removeFiles() throws Exception {
        // A test that writes no settings then runs on the game's defaults rather than on files
        // left behind by an earlier test.
        Files.deleteIfExists(Path.of("settings.txt"));
        Files.deleteIfExists(Path.of("squares.txt"));
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Copied first, because hiding a window removes it from Window.getWindows() while the loop
        // is still walking it.
        fx(() -> { new ArrayList<>(Window.getWindows()).forEach(Window::hide); return null; });
    }

    @Test
    void startNeedsAName() throws Exception {
        open();
        // Start is expected to stay disabled for both an empty name and a name of only spaces.
        assertTrue(fx(() -> button("Start").isDisabled()));
        assertTrue(fx(() -> { game.playerNameField.setText("   "); return button("Start").isDisabled(); }));
        assertFalse(fx(() -> { game.playerNameField.setText("ann"); return button("Start").isDisabled(); }));
    }

    @Test
    void randomRunLogsClicksAndWritesWorkbook() throws Exception {
        // Short gaps and a small count keep the timed run to a few seconds.
        settings("TimeBetweenRandoms=0.2", "NumberOfRandoms=8");
        open();
        List<Integer> reds = recordReds();
        start("ann");
        // The clicks below need a red target, so this waits for the first square to turn red.
        waitFor(() -> !reds.isEmpty());
        // Two clicks on the red square, then one on another: the bar goes up twice and down once.
        double[] bar = new double[3];
        // All three clicks run in one FX task, so the game cannot move the red square between
        // them.
        int[] redAndCount = fx(() -> {
            int r = reds.get(reds.size() - 1);
            // (r + 1) % 4 is always a different one of the four squares, for example r = 3 gives
            // square 0.
            int[] clicks = {r, r, (r + 1) % 4};
            for (int i = 0; i < 3; i++) {
                squares()[clicks[i]].fire();
                bar[i] = game.progressBar.getProgress();
            }
            // The number of reds seen so far is the round number that column 0 of the logged rows
            // should hold.
            return new int[] {r, reds.size()};
        });
        int red = redAndCount[0];
        // Each hit is expected to raise the bar by 1/80 and a miss to lower it by the same amount:
        // 1/80, 2/80, then back to 1/80.
        double step = 1.0 / 80;
        assertArrayEquals(new double[] {step, 2 * step, step}, bar, 1e-9);

        DialogPane thanks = waitForDialog("Game Over");
        assertEquals("Thank you for playing!", thanks.getContentText());
        // One red per random, so exactly 8 entries; a -1 would mean two squares were red at the
        // same time.
        assertEquals(8, reds.size());
        assertFalse(reds.contains(-1), "two squares red at once: " + reds);
        for (int i = 1; i < reds.size(); i++) {
            assertNotEquals(reds.get(i - 1), reds.get(i), "same square twice in a row: " + reds);
        }
        assertTrue(fx(() -> game.progressBar.getProgress() == 0
                && List.of(squares()).stream().allMatch(s -> s.getStyle().contains("grey"))));
        try (XSSFWorkbook workbook = workbook("ann")) {
            XSSFSheet sheet = workbook.getSheet("Reaction Times");
            assertEquals("Clicked Square", sheet.getRow(0).getCell(4).getStringCellValue());
            for (int i = 1; i <= 3; i++) {
                Row row = sheet.getRow(i);
                double reaction = row.getCell(1).getNumericCellValue();
                assertTrue(reaction >= 0 && reaction < 1000, "reaction ms " + reaction);
                int clicked = i < 3 ? red : (red + 1) % 4;
                // The columns are checked as round, hit flag stored as the text TRUE or FALSE, red
                // square and clicked square, with numeric cells read back as doubles.
                assertEquals(List.of((double) redAndCount[1], i < 3 ? "TRUE" : "FALSE", (double) red, (double) clicked),
                        List.of(row.getCell(0).getNumericCellValue(), row.getCell(2).getStringCellValue(),
                                row.getCell(3).getNumericCellValue(), row.getCell(4).getNumericCellValue()));
            }
            // Only three clicks were made, so no fourth data row may exist.
            assertNull(sheet.getRow(4));
            var chart = workbook.getSheet("Chart").getDrawingPatriarch().getCharts().get(0);
            assertInstanceOf(XDDFLineChartData.class, chart.getChartSeries().get(0));
        }
    }

    @Test
    void fileRunFollowsSquaresTxt() throws Exception {
        // ReadingFrom=1 makes the game take its squares from squares.txt. The file lists four
        // squares while NumberOfRandoms is 9, yet the test expects exactly those four, including
        // the repeated 0.
        settings("TimeBetweenRandoms=0.2", "NumberOfRandoms=9", "ReadingFrom=1");
        Files.write(Path.of("squares.txt"), List.of("3", "0", "0", "2"));
        open();
        List<Integer> reds = recordReds();
        start("bob");
        waitForDialog("Game Over");
        assertEquals(List.of(3, 0, 0, 2), reds);
    }

    @Test
    void wrongClickShakesGridWhenVibrationIsOn() throws Exception {
        settings("Vibration=1");
        open();
        List<Double> moves = Collections.synchronizedList(new ArrayList<>());
        fx(() -> {
            // The listener is attached before the click, so every step of the shake is recorded.
            game.gridPane.translateXProperty().addListener((o, old, x) -> moves.add(x.doubleValue()));
            // No game is running, so the click on square 0 is expected to count as a wrong click.
            squares()[0].fire();
            return null;
        });
        waitFor(() -> moves.stream().anyMatch(x -> Math.abs(x) > 5));
        // Gives the shake time to finish before checking that the grid is back at offset 0.
        Thread.sleep(600);
        assertEquals(0, fx(() -> game.gridPane.getTranslateX()));
    }

    @Test
    void optionsDialogSavesSettingsAndStartReadsThemBack() throws Exception {
        open();
        DialogPane options = openOptions();
        fx(() -> {
            // The fields are picked by their order in the dialog's grid: the first text field is
            // the time between randoms and the second is the count.
            fields(options, TextField.class).get(0).setText("0.5");
            fields(options, TextField.class).get(1).setText("7");
            fields(options, CheckBox.class).forEach(box -> box.setSelected(true));
            return null;
        });
        pressOk(options);
        // One window left means the Options dialog has closed and only the game stage remains.
        waitFor(() -> Window.getWindows().size() == 1);
        // Checkboxes are expected to be saved as 1 or 0, with the four keys written in this order.
        assertEquals(List.of("TimeBetweenRandoms=0.5", "NumberOfRandoms=7", "Vibration=1", "ReadingFrom=1"),
                Files.readAllLines(Path.of("settings.txt")));

        // A fresh game instance must read the values back from settings.txt, because the earlier
        // instance is gone.
        closeWindows();
        open();
        DialogPane reopened = openOptions();
        assertEquals(List.of("0.5", "7"), fx(() -> fields(reopened, TextField.class).stream()
                .map(TextField::getText).collect(Collectors.toList())));
        assertTrue(fx(() -> fields(reopened, CheckBox.class).stream().allMatch(CheckBox::isSelected)));

        // A word in "Number of Randoms" keeps the old count, but the boxes are still saved.
        fx(() -> {
            fields(reopened, TextField.class).get(1).setText("many");
            fields(reopened, CheckBox.class).forEach(box -> box.setSelected(false));
            return null;
        });
        pressOk(reopened);
        // The invalid count is expected to raise an Invalid Input alert, and its OK must be
        // pressed before the options finish saving.
        pressOk(waitForDialog("Invalid Input"));
        waitFor(() -> Window.getWindows().size() == 1);
        assertEquals(List.of("TimeBetweenRandoms=0.5", "NumberOfRandoms=7", "Vibration=0", "ReadingFrom=0"),
                Files.readAllLines(Path.of("settings.txt")));
    }

    @Test
    void f11TogglesFullScreen() throws Exception {
        open();
        // Each F11 press is expected to flip full screen, so two presses return the stage to
        // windowed mode.
        assertTrue(fx(() -> { pressF11(); return stage.isFullScreen(); }));
        assertFalse(fx(() -> { pressF11(); return stage.isFullScreen(); }));
    }

    @Test
    void squaresFileGivesPositionAndCountMaps(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("squares.txt");
        // The spaces around " 0 " are expected to be trimmed.
        Files.write(file, List.of("2", " 0 ", "2"));
        // createSequenceMap maps each line's position to its square (0→2, 1→0, 2→2),
        // makeHashMapFromFile counts each square (2 twice, 0 once), and a missing file gives an
        // empty map rather than an error.
        assertEquals(Map.of(0, 2, 1, 0, 2, 2), WhackAMoleGame.createSequenceMap(file.toString()));
        assertEquals(Map.of(2, 2, 0, 1), WhackAMoleGame.makeHashMapFromFile(file.toString()));
        assertEquals(new HashMap<>(), WhackAMoleGame.createSequenceMap(dir.resolve("missing.txt").toString()));

        Files.write(file, List.of("1", "two"));
        assertThrows(NumberFormatException.class, () -> WhackAMoleGame.createSequenceMap(file.toString()));
        assertThrows(NumberFormatException.class, () -> WhackAMoleGame.makeHashMapFromFile(file.toString()));
    }

    @Test
    void heatmapSheetCountsPointerPosition() throws Exception {
        settings("TimeBetweenRandoms=0.2", "NumberOfRandoms=3");
        open();
        int[] cell = fx(() -> {
            // A synthetic pointer move to scene point (120, 200) is sent before the run starts.
            Event.fireEvent(stage.getScene(), new MouseEvent(MouseEvent.MOUSE_MOVED, 120, 200, 0, 0,
                    MouseButton.NONE, 0, false, false, false, false, false, false, false, false, false, false, null));
            // The expected cell assumes a 30 by 30 grid sized from the shorter side, with the row
            // taken from x and the column from y. For example, a 600 by 800 root gives cellSize 20
            // and cell {6, 10}.
            int cellSize = (int) Math.min(game.root.getWidth(), game.root.getHeight()) / 30;
            return new int[] {120 / cellSize, 200 / cellSize};
        });
        start("heat");
        waitForDialog("Game Over");
        try (XSSFWorkbook workbook = workbook("heat")) {
            XSSFSheet heatmap = workbook.getSheet("HeatmapData");
            // A 30 by 30 sheet has last row index 29, and getLastCellNum is one past the last
            // column index, so it is 30.
            assertEquals(29, heatmap.getLastRowNum());
            assertEquals(30, heatmap.getRow(0).getLastCellNum());
            assertTrue(heatmap.getRow(cell[0]).getCell(cell[1]).getNumericCellValue() > 0);
            assertEquals(0, heatmap.getRow(0).getCell(0).getNumericCellValue());
        }
    }

    @Test
    void secondRunShowsCountdownAgain() throws Exception {
        settings("TimeBetweenRandoms=0.2", "NumberOfRandoms=1");
        open();
        start("cat");
        pressOk(waitForDialog("Game Over"));
        fx(() -> { button("Start").fire(); return null; });
        // The countdown label is expected to be the first child of the grid.
        Label countdown = fx(() -> (Label) game.gridPane.getChildren().get(0));
        // Seeing "3" again shows that the countdown restarts for a second run with the same name.
        waitFor(() -> "3".equals(countdown.getText()));
        assertTrue(fx(countdown::isVisible));
        waitForDialog("Game Over");
    }

    @Test
    void runLeavesNoThreadBehind() throws Exception {
        settings("TimeBetweenRandoms=0.2", "NumberOfRandoms=1");
        open();
        // Snapshot of all live threads, so only threads created by the run are checked afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start("dan");
        waitForDialog("Game Over");
        // Neither a thread that keeps the JVM alive nor a capture scheduler outlives the run.
        List<String> kept = Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> !before.contains(t.getKey()) && (!t.getKey().isDaemon()
                        || Arrays.toString(t.getValue()).contains("ScheduledThreadPoolExecutor")))
                .map(t -> t.getKey().getName()).collect(Collectors.toList());
        assertEquals(List.of(), kept);
    }

    private void open() throws Exception {
        game = new WhackAMoleGame();
        // The Stage is created and started on the FX thread, because JavaFX only allows windows to
        // be built there.
        stage = fx(() -> { Stage s = new Stage(); game.start(s); return s; });
    }

    private void start(String name) throws Exception {
        fx(() -> { game.playerNameField.setText(name); button("Start").fire(); return null; });
    }

    private static void settings(String... lines) throws Exception {
        Files.write(Path.of("settings.txt"), List.of(lines));
    }

    private Button button(String text) {
        // Matches by the button style class and then by exact text; if no button has that text,
        // orElseThrow fails the test.
        return (Button) stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> text.equals(((Button) b).getText())).findFirst().orElseThrow();
    }

    private Button[] squares() {
        // Only Button children count as squares, so other grid children such as the countdown
        // label are skipped. Child order gives the square indexes 0 to 3.
        return game.gridPane.getChildren().stream().filter(n -> n instanceof Button).toArray(Button[]::new);
    }

    /** Records each square that turns red, or -1 when another square is red at the same time. */
    private List<Integer> recordReds() throws Exception {
        List<Integer> reds = Collections.synchronizedList(new ArrayList<>());
        fx(() -> {
            Button[] squares = squares();
            for (int i = 0; i < squares.length; i++) {
                int index = i;
                squares[i].styleProperty().addListener((o, old, style) -> {
                    if (style.contains("red")) {
                        long redCount = List.of(squares).stream().filter(s -> s.getStyle().contains("red")).count();
                        reds.add(redCount == 1 ? index : -1);
                    }
                });
            }
            return null;
        });
        return reds;
    }

    private DialogPane openOptions() throws Exception {
        // Fired with runLater rather than fx, so the test thread does not wait on the click
        // handler; the dialog is then found by polling.
        Platform.runLater(() -> button("🛠").fire());
        return waitForDialog("Options");
    }

    private static <T extends Node> List<T> fields(DialogPane pane, Class<T> type) {
        // Assumes the dialog content is a GridPane and returns the matching controls in child
        // order.
        return ((GridPane) pane.getContent()).getChildren().stream()
                .filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /** Not waited for, since OK may open an alert that waits for its own OK. */
    private static void pressOk(DialogPane pane) {
        Platform.runLater(() -> ((Button) pane.lookupButton(ButtonType.OK)).fire());
    }

    private void pressF11() {
        stage.getScene().getRoot().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F11, false, false, false, false));
    }

    private static DialogPane waitForDialog(String title) throws Exception {
        DialogPane[] found = new DialogPane[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // A window matches only if it is a Stage with this exact title and a DialogPane as
                // its root. If several windows match, the last one in the list is returned.
                if (window instanceof Stage && title.equals(((Stage) window).getTitle())
                        && window.getScene().getRoot() instanceof DialogPane) {
                    found[0] = (DialogPane) window.getScene().getRoot();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static XSSFWorkbook workbook(String name) throws Exception {
        // The workbook file is named after the player, in the working directory.
        return new XSSFWorkbook(new FileInputStream(name + "_ReactionTimes.xlsx"));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 second deadline; once it passes, the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!fx(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    private static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // fx must never be called on the FX thread itself, because the queued task would wait
        // behind the caller until the 10 second timeout. Any exception thrown by the call comes
        // back from get wrapped in an ExecutionException.
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
