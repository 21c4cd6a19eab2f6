/**
 * Requires JavaFX, Apache POI with OOXML, java.desktop and Commons Math 3, and exports the
 * program's package.
 */
module talriza.zeynebinprogram {
    requires javafx.controls;
    requires javafx.graphics;
    requires org.apache.poi.poi;
    requires org.apache.poi.ooxml;
    requires java.desktop;
    requires commons.math3;

    exports talriza.zeynebinprogram;
}
