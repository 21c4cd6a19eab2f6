package talriza.zeynebinprogram;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFChartLegend;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The game shows four squares in a cross and turns one red per interval. Every click is logged
 * with its reaction time to an in-memory workbook, which is written to disk when the run ends.
 */
public class WhackAMoleGame extends Application {
    

    private final Random random = new Random();
    private int currentHighlighted = -1;
    private double timeBetweenRandoms = 1.0;
    private int numberOfRandoms = 5; 
    private int currentRandomCount = 0;
    private PauseTransition pause;
    // True while the 3-2-1 countdown plays.
    private boolean countingDown = false;
    ProgressBar progressBar;
    public int currentSquare=0;
    public boolean txtread=false;
    private XSSFWorkbook workbook;
    private XSSFSheet sheet;
    private int rowCount = 0;
    TextField playerNameField;
    private boolean shake = false; 
    GridPane gridPane;

    HashMap<Integer, Integer> sequenceMap;
    StackPane root;
  int heatmapSize=30;
 /**
  * Mouse-sample counts on a heatmapSize×heatmapSize grid, indexed [column][row] as computed in
  * updateHeatMapData.
  */
 private int[][] heatmapData = new int[heatmapSize][heatmapSize];
 
    private Point2D lastMousePosition = new Point2D(0, 0);
    private ScheduledExecutorService captureExecutor;
    private double progress = 0;
    private long redSquareShownTime = 0;

    private void chartGame() {
        // Create a new XSSFSheet or reuse existing one
        XSSFSheet chartSheet = workbook.getSheet("Chart");
        // Reuses the "Chart" sheet if an earlier call on this workbook made it, since createSheet
        // throws on a duplicate name.
        if (chartSheet == null) {
            chartSheet = workbook.createSheet("Chart");
        }

        // Creating a Drawing object on the chart sheet
        XSSFDrawing drawing = chartSheet.createDrawingPatriarch();
        // The chart spans from column 0, row 0 to column 10, row 20 of the chart sheet.
        XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 0, 0, 10, 20);
        XSSFChart chart = drawing.createChart(anchor);
        
        // Configure the chart to use a line format and add titles
        chart.setTitleText("Iteration vs Reaction Time (ms)");
        chart.setTitleOverlay(false);
        XDDFChartLegend legend = chart.getOrAddLegend();
        legend.setPosition(LegendPosition.BOTTOM);

        // Define the axes
        XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
        bottomAxis.setTitle("Iteration");
        XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
        leftAxis.setTitle("Reaction Time (ms)");

        // Prepare data sources
        XDDFDataSource<Double> iteration = XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(1, numberOfRandoms, 0, 0));
        // Both ranges read rows 1 to numberOfRandoms of the reaction sheet and skip the header in
        // row 0. With 5 randoms that is rows 1–5, column 0 for x and column 1 for the times. Rows
        // past that range are not plotted.
        XDDFNumericalDataSource<Double> values = XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(1, numberOfRandoms, 1, 1));

        // Create a line chart data and add the series
        XDDFChartData data = chart.createData(ChartTypes.LINE, bottomAxis, leftAxis);
        data.setVaryColors(false);
        XDDFChartData.Series series = data.addSeries(iteration, values);
        series.setTitle("Time", null);

        // Plot the chart with the added data
        chart.plot(data);
    }

    private void initializeExcelSheet() {
        workbook = new XSSFWorkbook();
        sheet = workbook.createSheet("Reaction Times");
        rowCount = 0;
        Row headerRow = sheet.createRow(rowCount++);
        headerRow.createCell(0).setCellValue("Sequence Number");
        headerRow.createCell(1).setCellValue("Reaction Time (ms)");
        headerRow.createCell(2).setCellValue("Is Correct");
        headerRow.createCell(3).setCellValue("Correct Square");
        headerRow.createCell(4).setCellValue("Clicked Square");
    }
    

    /**
     * Maps each line's position, counted from 0, to the number on that line, so lines "2", "0",
     * "3" give {0=2, 1=0, 2=3}. Only IOException is caught, so a blank or non-numeric line throws
     * NumberFormatException out of this method. If reading fails partway, the lines read so far
     * are returned.
     */
    public static HashMap<Integer, Integer> createSequenceMap(String filePath) {
        HashMap<Integer, Integer> sequenceMap = new HashMap<>();
        int sequence = 0;

        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;

            while ((line = reader.readLine()) != null) {
                int number = Integer.parseInt(line.trim());
                sequenceMap.put(sequence++, number);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sequenceMap;
    }
   

    /**
     * Counts how often each number appears, so lines "2", "0", "2" give {2=2, 0=1}. Bad input
     * behaves as in createSequenceMap.
     */
    public static HashMap<Integer, Integer> makeHashMapFromFile(String filePath) {
        HashMap<Integer, Integer> counts = new HashMap<>();

        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;

            while ((line = reader.readLine()) != null) {
                int number = Integer.parseInt(line.trim());
                counts.put(number, counts.getOrDefault(number, 0) + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return counts;
    }
    

    public void start(Stage primaryStage) {
         // startGame reloads this when txtread is set, so edits to the file between runs are
         // picked up there.
         sequenceMap = createSequenceMap("squares.txt");
         
             root = new StackPane();

        // Load settings from file
         loadSettings();

        VBox gameLayout = new VBox(10);
        gameLayout.setAlignment(Pos.CENTER);
        gridPane = new GridPane(); // Initialize gridPane
gridPane.setAlignment(Pos.CENTER);
gridPane.setHgap(25); // Horizontal gap
gridPane.setVgap(10); // Vertical gap

        Label countdownLabel = new Label();
        countdownLabel.setFont(new Font(55));
        // Cell (1,1) is the centre of the cross formed in layoutSquares, so the countdown sits
        // between the squares.
        gridPane.add(countdownLabel, 1, 1);
        GridPane.setHalignment(countdownLabel, HPos.CENTER);
        GridPane.setValignment(countdownLabel, VPos.CENTER);

        Button[] squares = createSquares();
        layoutSquares(gridPane, squares);

        // Bordered Pane
        StackPane borderedPane = new StackPane(gridPane);
        borderedPane.setPadding(new Insets(20)); // Add some padding
        borderedPane.setStyle("-fx-background-color: lightgray; -fx-background-radius: 20; -fx-border-color: black; -fx-border-radius: 20; -fx-border-width: 2;");
        borderedPane.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE); // Prevent stretching
        
        // Add the bordered pane to game layout
        gameLayout.getChildren().add(borderedPane);
        // progress bars
progressBar = new ProgressBar(0);

// Set preferred width and height for the progress bar
progressBar.setPrefWidth(300);
progressBar.setPrefHeight(30);

// Set style for the default (remaining part)
progressBar.setStyle("-fx-accent: grey;");

// Set style for the progress (blue part)
progressBar.setStyle("-fx-accent: deepskyblue;");

// HBox to hold the progress bar
HBox progressBarsBox = new HBox(progressBar);
progressBarsBox.setAlignment(Pos.CENTER); // Center the progress bar within the HBox

// Wrap the progressBarsBox in a StackPane for centering
StackPane overlayPane = new StackPane(progressBarsBox);
overlayPane.setAlignment(Pos.CENTER); // Ensure that the HBox is centered


        // Add overlay pane to the game layout
        gameLayout.getChildren().add(overlayPane);


      playerNameField = new TextField();
      playerNameField.setPromptText("Enter Name");

      Button startButton = new Button("Start");
      startButton.setDisable(true); // Initially disable the start button

      playerNameField.textProperty().addListener((observable, oldValue, newValue) -> {
          // Enable the start button if the text field is not empty
          startButton.setDisable(newValue.trim().isEmpty());
      });
      
    
       // The workbook must exist before Start can be pressed, since every click writes a row to
       // it.
       initializeExcelSheet(); // Initialize the Excel sheet

      startButton.setOnAction(e -> startCountdown(countdownLabel, squares));
      Button optionsButton = new Button("🛠");
      optionsButton.setOnAction(e -> showOptionsDialog(primaryStage)); // Show options dialog
      

      HBox buttonBox = new HBox(playerNameField, optionsButton, startButton);
      buttonBox.setAlignment(Pos.CENTER);
      buttonBox.setSpacing(10);
      buttonBox.setPadding(new Insets(10, 10, 10, 10)); // Set top, right, bottom, left padding
      gameLayout.setAlignment(Pos.CENTER);
      
      gameLayout.getChildren().add(buttonBox); // Add buttons to the game layout
 
        root.getChildren().add(gameLayout); // Add game layout to root StackPane
        Scene scene = new Scene(root, 350, 490);
        primaryStage.setTitle("Frusturation");
        primaryStage.setScene(scene);
        primaryStage.show();

        // The heatmap samples this position, in the same space as the root's width and height.
        scene.setOnMouseMoved(e -> lastMousePosition = new Point2D(e.getSceneX(), e.getSceneY()));

        // Set up key press event handling
    scene.setOnKeyPressed((KeyEvent event) -> {
        if (event.getCode() == KeyCode.F11) {
            primaryStage.setFullScreen(!primaryStage.isFullScreen()); // Toggle fullscreen
        }
    });

    // Hint shown when entering fullscreen
    primaryStage.setFullScreenExitHint("Press ESC to exit fullscreen");
        
       
    }


    /**
     * Converts a pixel position into a heatmap cell and counts one sample there. Positions outside
     * the heatmapSize×heatmapSize grid are dropped.
     */
    private void updateHeatMapData(int x, int y) {
         // Calculate the cell size and the position in the heatmapData array
        int cellSize = calculateCellSize(root.getWidth(), root.getHeight());
        // With a 350×490 root, cellSize is 11, so x = 120 lands in column 10. If the shorter side
        // is under heatmapSize pixels, cellSize is 0 and this division throws ArithmeticException.
        int gridX = x / cellSize;
        int gridY = y / cellSize;

        // Increment the count for the corresponding cell in the heatmapData array
        // Ensure indices are within bounds
        if (gridX >= 0 && gridX < heatmapSize && gridY >= 0 && gridY < heatmapSize) {
            heatmapData[gridX][gridY]++;
        }
    }

    private void startPeriodicCapture() {
        // Start periodic capture at 10-millisecond intervals
        // A daemon thread, so the capture does not keep the JVM alive once the window is closed.
        // Kept so the end of the run can shut it down; the next run starts its own.
        captureExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        });
        // Samples lastMousePosition every 10 ms on a background thread. The update is posted with
        // runLater so heatmapData and root are only touched on the JavaFX Application Thread.
        captureExecutor.scheduleAtFixedRate(() -> {
            // Ensure capture on the JavaFX Application Thread
            Platform.runLater(() -> updateHeatMapData((int) lastMousePosition.getX(), (int) lastMousePosition.getY()));
        }, 0, 10, TimeUnit.MILLISECONDS); // 10ms interval
    }
    private XSSFSheet getHeatmapSheet(XSSFWorkbook workbook) {
    String sheetName = "HeatmapData";
    XSSFSheet sheet = workbook.getSheet(sheetName);
    if (sheet == null) {
        sheet = workbook.createSheet(sheetName);
    }
    return sheet;
}

/**
 * Row i holds heatmapData[i], which is a grid column, so the sheet shows the screen grid
 * transposed. Rows start at 0.
 */
private void writeHeatmapToSheet(XSSFSheet sheet, int[][] heatmapData) {
    for (int i = 0; i < heatmapData.length; i++) {
        Row row = sheet.createRow(i);
        for (int j = 0; j < heatmapData[i].length; j++) {
            Cell cell = row.createCell(j);
            cell.setCellValue(heatmapData[i][j]);
        }
    }
}

    /**
     * The int cast applies to the smaller side before dividing, so this is integer division:
     * min(350, 490) / 30 = 11.
     */
    private int calculateCellSize(double width, double height) {
        // Calculate the size of each cell based on the dimensions of the container
        return (int) Math.min(width, height) / heatmapSize;
    }

    /**
     * Shakes the node sideways by ±10 px over 450 ms and ends with translateX at 0.
     */
    public void applyVibrationEffect(Node node) {
        // Define the duration of one complete cycle of vibration
        Duration cycleDuration = Duration.millis(50);
    
        // Number of vibration cycles (one cycle = move right and back left)
        int cycles = 4;
    
        // Distance to move (in pixels)
        double moveDistance = 10;
    
        // Timeline to control the vibration
        Timeline timeline = new Timeline();
    
        // Create keyframes for the vibration effect
        for (int i = 0; i < cycles; i++) {
            // Move right
            KeyValue kvRight = new KeyValue(node.translateXProperty(), moveDistance, Interpolator.EASE_BOTH);
            // Right peaks land at odd multiples of 50 ms (50, 150, 250, 350) and left peaks at
            // even ones (100, 200, 300, 400).
            KeyFrame kfRight = new KeyFrame(cycleDuration.multiply(2 * i + 1), kvRight);
    
            // Move left
            KeyValue kvLeft = new KeyValue(node.translateXProperty(), -moveDistance, Interpolator.EASE_BOTH);
            KeyFrame kfLeft = new KeyFrame(cycleDuration.multiply(2 * i + 2), kvLeft);
    
            timeline.getKeyFrames().addAll(kfRight, kfLeft);
        }
    
        // Final keyframe to return to the original position
        KeyValue kvFinal = new KeyValue(node.translateXProperty(), 0, Interpolator.EASE_BOTH);
        // At (2 * cycles + 1) * 50 = 450 ms, after the last left peak at 400 ms, so the node
        // finishes back at its original position.
        KeyFrame kfFinal = new KeyFrame(cycleDuration.multiply(2 * cycles + 1), kvFinal);
        timeline.getKeyFrames().add(kfFinal);
    
        // Play the timeline
        timeline.play();
    }

    /**
     * Each step waits 1 s and shows the number, then shrinks the label to a tenth over 500 ms and
     * clears it. Three steps take 4.5 s before startGame runs.
     */
    private void startCountdown(Label countdownLabel, Button[] squares) {
        // Ignored while a countdown or a game loop runs, so only one game loop plays at a time.
        if (countingDown || (pause != null && pause.getStatus() == Animation.Status.RUNNING)) {
            return;
        }
        countingDown = true;
        // Shown again, since the end of the previous countdown hid it.
        countdownLabel.setVisible(true);
        SequentialTransition sequentialTransition = new SequentialTransition();
    
        // Add countdown from 3 to 1
        for (int i = 3; i >= 1; i--) {
             // Copied into an effectively final local so the lambda captures this step's value
             // rather than the loop variable.
             int num=i;
            PauseTransition pause = new PauseTransition(Duration.seconds(1));
            pause.setOnFinished(e -> countdownLabel.setText(String.valueOf(num))); // Set text after pause
    
            ScaleTransition scale = new ScaleTransition(Duration.millis(500), countdownLabel);
            // The from-values return the label to full size at the start of every step, undoing
            // the previous shrink.
            scale.setFromX(1.0);
            scale.setFromY(1.0);
            scale.setToX(0.1);
            scale.setToY(0.1);
            scale.setOnFinished(e -> countdownLabel.setText("")); // Clear text after animation
    
            sequentialTransition.getChildren().addAll(pause, scale);
        }
    
        // Set onFinished event to start the game after the countdown
        sequentialTransition.setOnFinished(e -> {
            countingDown = false;
            // Hidden so the label does not occupy the centre cell during play.
            countdownLabel.setVisible(false);
            startGame(squares);
        });
        sequentialTransition.play();
       
     
    }
    
    private Button[] createSquares() {
        Button[] squares = new Button[4];
        for (int i = 0; i < squares.length; i++) {
            squares[i] = new Button();
            squares[i].setPrefSize(50, 50);
            squares[i].setStyle("-fx-background-color: grey;");
            // As with num in startCountdown, the handler needs a fixed copy of the index.
            int finalI = i;
            squares[i].setOnAction(e -> handleSquareClick(finalI, squares));
        }
        return squares;
    }

    private void layoutSquares(GridPane gridPane, Button[] squares) {
        // Index order is top, left, right, bottom around centre cell (1,1). Square numbers in the
        // sheet and in squares.txt follow this order.
        gridPane.add(squares[0], 1, 0);
        gridPane.add(squares[1], 0, 1);
        gridPane.add(squares[2], 2, 1);
        gridPane.add(squares[3], 1, 2);
    }
    
    // Method to write the Excel file to the disk
private void writeExcelToFile() {
    // The file is named after the player, so "p1" gives p1_ReactionTimes.xlsx in the working
    // directory, replacing any file of that name.
    try (FileOutputStream outputStream = new FileOutputStream(playerNameField.getText()+"_ReactionTimes.xlsx")) {
        workbook.write(outputStream);
        // The workbook cannot be used after this, so chartGame must run first and resetGame builds
        // a new one.
        workbook.close(); // Close the workbook after writing
    } catch (IOException e) {
        e.printStackTrace();
    }
}

    /**
     * Logs every click, right or wrong, then moves the progress bar one step up or down.
     */
    private void handleSquareClick(int squareIndex, Button[] squares) {
        long clickTime = System.currentTimeMillis();
        // Before any square has turned red, redSquareShownTime is still 0, so the value is the
        // time since the epoch.
        long reactionTime = clickTime - redSquareShownTime;
    
        boolean isCorrect = (squareIndex == currentHighlighted);
        // One step of progress is 1 / (numberOfRandoms * 10). With 5 randoms that is 0.02 per
        // click, so 50 net correct clicks fill the bar.
        float progressSteps=numberOfRandoms*10;
        // Save data to the in-memory Excel workbook
        saveGameDataToExcel(currentRandomCount, reactionTime, isCorrect, currentHighlighted, squareIndex);
    
        // Update progress and handle game logic
        if (squareIndex == currentHighlighted) {
            // Clamped so the bar stays within 0 to 1.
            progress = Math.min(progress + 1.0/progressSteps, 1.0);
           
        } else {
            // on shake enabled change
            if (shake) {
                // Handle shake effect here
                applyVibrationEffect(gridPane);
            }
            progress = Math.max(progress - 1.0/progressSteps, 0);
        }
        updateProgress(progress);
    }
    
    private void saveGameDataToExcel(int sequenceNumber, long reactionTime, boolean isCorrect, int correctSquare, int clickedSquare) {
        // rowCount is 1 after the header, so data rows follow in click order. The sequence number
        // is currentRandomCount, which is already incremented past the highlight, so clicks on the
        // first red square log 1.
        Row row = sheet.createRow(rowCount++);
    row.createCell(0).setCellValue(sequenceNumber); // Current iteration number
    row.createCell(1).setCellValue(reactionTime); // Reaction time
    row.createCell(2).setCellValue(isCorrect ? "TRUE" : "FALSE"); // Correctness of the response
    row.createCell(3).setCellValue(correctSquare); // Correct square
    row.createCell(4).setCellValue(clickedSquare); // Clicked square
    
    }
    
    private void updateProgress(double progress) {
        progressBar.setProgress(progress);
    }
    
    // game screen start here
    private void startGame(Button[] squares) {

        // With the file option on, the run length is the line count of squares.txt, replacing the
        // configured numberOfRandoms. Each value must be a square index from 0 to 3.
        if(txtread){
     sequenceMap = createSequenceMap("squares.txt");
     numberOfRandoms=sequenceMap.size();
        }
        currentRandomCount=0;
        // One interval per highlight. With 5 randoms at 1.0 s, squares turn red at 1, 2, 3, 4 and
        // 5 s and the run ends at 6 s.
        pause = new PauseTransition(Duration.seconds(timeBetweenRandoms));
        startPeriodicCapture(); 
         pause.setOnFinished(event -> {
            // The end check runs one interval after the last highlight, so the last square stays
            // red for a full interval.
            if (currentRandomCount >= numberOfRandoms) {
                pause.stop();
                captureExecutor.shutdown();


                PauseTransition thankYouDelay = new PauseTransition(Duration.seconds(1));
                thankYouDelay.setOnFinished((ActionEvent e) -> {
                    showThankYouScreen();
                    resetGame(squares);
                });
                thankYouDelay.play();
                // The chart, heatmap and file are written at once, before the 1 s delay, and the
                // workbook is closed here. resetGame creates the next one later.
                chartGame();
                writeHeatmapToSheet(getHeatmapSheet(workbook), heatmapData);
                writeExcelToFile();

                return;
            }
            for (Button square : squares) {
                square.setDisable(false);
                square.setStyle("-fx-background-color: grey;");
            }
        
            int newHighlight = -1;
            if (!txtread) {
                // Draws until the result differs from the previous square, so no square is red
                // twice in a row. At -1 any square can come first.
                do {
                    newHighlight = random.nextInt(squares.length);
                } while (newHighlight == currentHighlighted);
            }
            else{
                // take the next index from the sequence read from the text file
               newHighlight=sequenceMap.get(currentRandomCount);
            }
            // In file mode, keys 0 to size-1 all exist because the map was built from consecutive
            // lines and numberOfRandoms equals its size.
            currentHighlighted = newHighlight;
            // Deferred to the end of this handler. The reaction clock starts when the red style is
            // applied, not when the square is chosen.
            Platform.runLater(() -> {
                changetoRed(squares);
               
            });
           
            // Incremented after choosing, so the file lookup above uses keys 0 to
            // numberOfRandoms-1.
            currentRandomCount++;
            pause.playFromStart();
        });
    
        pause.play();
    }

    private void changetoRed(Button[] squares) {
        squares[currentHighlighted].setStyle("-fx-background-color: red;");
        redSquareShownTime = System.currentTimeMillis();
    }

    private void showThankYouScreen() {
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Game Over");
            alert.setHeaderText(null);
            alert.setContentText("Thank you for playing!");
    
            // Show alert and wait for user to click OK
           alert.showAndWait();
        });
    }
    
    /**
     * Leaves the squares enabled and grey, none of them counted as red, and the bar empty for the
     * next run. It also makes a fresh workbook, since writeExcelToFile closed the old one.
     */
    private void resetGame(Button[] squares) {
        currentRandomCount = 0;
        currentHighlighted = -1;
        progress = 0;
        updateProgress(0);
        for (Button square : squares) {
            square.setDisable(false);
            square.setStyle("-fx-background-color: grey;");
        }

      
       
        

        resetProgressBars(); // to change to 0

       
        initializeExcelSheet(); // Initialize the Excel sheet again for the next game
    }
    
 //option dialog

    private void showOptionsDialog(Stage parentStage) {
        // Create a new dialog
        Dialog<ButtonType> dialog = new Dialog<>();
        // Owned by the main stage so it stays on top of it.
        dialog.initOwner(parentStage);
        dialog.setTitle("Options");
    
        // Set the content of the dialog
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
    
        // Create and add components to the grid
        TextField timeField = new TextField(String.valueOf(timeBetweenRandoms));
        TextField randomsField = new TextField(String.valueOf(numberOfRandoms));
    
        grid.add(new Label("Time Between Randoms:"), 0, 0);
        grid.add(timeField, 1, 0);
        grid.add(new Label("Number of Randoms:"), 0, 1);
        grid.add(randomsField, 1, 1);

        CheckBox readFromFileCheckBox = new CheckBox("Rnd From Excel");
readFromFileCheckBox.setSelected(txtread);
grid.add(new Label("Excel:"), 0, 3);
grid.add(readFromFileCheckBox, 1, 3);

    
        // Add new tick option
        CheckBox tickOptionCheckBox = new CheckBox("Enabled");
        tickOptionCheckBox.setSelected(shake);
        grid.add(new Label("Vibration:"), 0, 4);
        grid.add(tickOptionCheckBox, 1, 4);

        dialog.getDialogPane().setContent(grid);
    
        // Add buttons
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    
        // Handle OK button action
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == ButtonType.OK) {
                try {
                    // If this parses but the count below does not, the new time is kept while the
                    // count keeps its old value. The second block still saves the settings.
                    timeBetweenRandoms = Double.parseDouble(timeField.getText());
                    numberOfRandoms = Integer.parseInt(randomsField.getText());
                    saveSettings();
                } catch (NumberFormatException e) {
                    // Handle invalid input
                    showAlert("Invalid Input", "Please enter valid numbers.");
                }
                try {
                    // Save changes
                    txtread = readFromFileCheckBox.isSelected();
                    // On OK these always apply and are saved, whether or not the numbers parsed.
                    shake = tickOptionCheckBox.isSelected();
                    saveSettings();
                } catch (NumberFormatException e) {
                    // Show an alert if the input is invalid
                    showAlert("Invalid Input", "Please enter a valid threshold value.");
                }
            }
            // The dialog returns no value. Its only effect is on the fields and settings.txt.
            return null;
        });
    
        dialog.showAndWait();
    }
    
   
    
    private void showAlert(String title, String content) {
        Alert alert = new Alert(Alert.AlertType.ERROR); // Use Alert.AlertType.ERROR for error messages
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(content);
        
        alert.showAndWait(); // Display the alert and wait for the user to close it
    }

    private void saveSettings() {
        // Writes one Key=value line per setting, the format loadSettings reads. Booleans are
        // stored as 1 or 0.
        try (var writer = Files.newBufferedWriter(Paths.get("settings.txt"))) {
            writer.write("TimeBetweenRandoms=" + timeBetweenRandoms + "\n");
            writer.write("NumberOfRandoms=" + numberOfRandoms + "\n");
            writer.write("Vibration=" + booleanToInt(shake) + "\n");
            writer.write("ReadingFrom=" + booleanToInt(txtread) + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static int booleanToInt(boolean boolValue) {
        return boolValue ? 1 : 0;
    }
    
    /**
     * Only 1 is true. Any other value, such as 2, reads as false.
     */
    public static boolean intToBoolean(int intValue) {
        return (intValue == 1) ? true : false;
    }
private void resetProgressBars() {
    progressBar.setProgress(0);
}

private void loadSettings() {
    Path path = Paths.get("settings.txt");
    // Without the file, the field defaults stay in place.
    if (Files.exists(path)) {
        try (var reader = Files.newBufferedReader(path)) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("=");
                // A line with no '=' or with more than one is skipped. So is "Key=", since split
                // drops the trailing empty part. Unknown keys are ignored.
                if (parts.length == 2) {
                    if ("TimeBetweenRandoms".equals(parts[0])) {
                        timeBetweenRandoms = Double.parseDouble(parts[1]);
                    } else if ("NumberOfRandoms".equals(parts[0])) {
                        numberOfRandoms = Integer.parseInt(parts[1]);
                    }
                    else if ("Vibration".equals(parts[0])) {
                        shake = intToBoolean(Integer.parseInt(parts[1]));
                    }
                    else if ("ReadingFrom".equals(parts[0])) {
                        txtread = intToBoolean(Integer.parseInt(parts[1]));
                    }
                  
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A bad number stops reading at that line. Settings read before it stay applied.
            e.printStackTrace();
        }
    }
}



    public static void main(String[] args) {
        launch(args);
    }
    
    
}
