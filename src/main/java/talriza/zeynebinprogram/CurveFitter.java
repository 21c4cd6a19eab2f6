/*
 * Declares CurveFitter as an empty public class with no fields or methods.
 */
package talriza.zeynebinprogram;

public class CurveFitter {

}
