/*
 * Class QuickstartPreferences here declares no fields, constants or methods.
 */
package gcm;

public class QuickstartPreferences {
}
