/*
 * Carries a nullable success flag and a message for sending sales mail.
 */
package models;

public class ModelSalesSendMail {

    public Boolean success;
    public String message;

}
