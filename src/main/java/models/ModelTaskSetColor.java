/*
 * Reports a color change as a Boolean success flag and a message.
 */
package models;

public class ModelTaskSetColor {
    public Boolean Success;
    public String Message;
}
