/*
 * Recursive-descent evaluator. evaluate resets the cursor, parseSum handles + and -, parseProduct
 * handles * and /, and parseFactor handles signs, parentheses, numbers and names; each level calls
 * the next lower one. The fields hold parse state that these methods share, so one instance
 * evaluates one formula at a time, and variables stay set across calls.
 */
package helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates a measurement formula: numbers, variables set with setVariable, + - * /, unary
 * minus and parentheses. A malformed formula or an unknown variable throws ArithmeticException.
 */
public class MathEval {
    private final Map<String, Double> variables = new HashMap<>();
    private String expression;
    private int pos;

    public void setVariable(String name, double value) {
        variables.put(name, value);
    }

    public double evaluate(String formula) {
        expression = formula;
        pos = 0;
        // Text that parseSum leaves unread, such as the 3 in "2 3", is refused below.
        double value = parseSum();
        skipSpaces();
        if (pos < expression.length()) {
            throw new ArithmeticException("Unexpected '" + expression.charAt(pos) + "' in " + formula);
        }
        return value;
    }

    private double parseSum() {
        double value = parseProduct();
        while (true) {
            // The loop folds from the left, so 8 - 2 - 1 gives (8 - 2) - 1 = 5. With x = 4, 2 + 3
            // * x reads 2, then the product 3 * 4 = 12, giving 14.
            if (take('+')) value += parseProduct();
            else if (take('-')) value -= parseProduct();
            else return value;
        }
    }

    private double parseProduct() {
        double value = parseFactor();
        while (true) {
            if (take('*')) value *= parseFactor();
            else if (take('/')) value /= parseFactor();
            else return value;
        }
    }

    private double parseFactor() {
        // Unary signs bind tighter than * and /, so -2 * 3 is (-2) * 3.
        if (take('-')) return -parseFactor();
        if (take('+')) return parseFactor();
        if (take('(')) {
            double value = parseSum();
            if (!take(')')) throw new ArithmeticException("Missing ')' in " + expression);
            return value;
        }
        int start = pos;
        // Only a digit or '.' starts a number. A run such as 1.2.3 is scanned whole and then fails
        // as a bad number.
        if (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
            while (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) pos++;
            try {
                return Double.parseDouble(expression.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new ArithmeticException("Bad number '" + expression.substring(start, pos) + "' in " + expression);
            }
        }
        while (pos < expression.length() && (Character.isLetterOrDigit(expression.charAt(pos)) || expression.charAt(pos) == '_')) pos++;
        // A name can't begin with a digit, since a leading digit takes the number branch above.
        String name = expression.substring(start, pos);
        Double value = variables.get(name);
        if (value == null) throw new ArithmeticException("Unknown variable '" + name + "' in " + expression);
        return value;
    }

    /**
     * Skips only plain spaces before looking; tabs are not skipped.
     */
    private boolean take(char c) {
        skipSpaces();
        if (pos < expression.length() && expression.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < expression.length() && expression.charAt(pos) == ' ') pos++;
    }
}
