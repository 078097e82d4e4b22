package models;

/**
 * This model keep response data after log api is called..
 */
public class ModelPostDeveloperLogs {

    public Boolean Result;
}
