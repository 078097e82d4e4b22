/*
 * Wraps a list of ModelOwnIndividual records; the list stays null until assigned.
 */
package models;

import java.util.List;

public class ModelOwnIndividualList {

    public List<ModelOwnIndividual> Individuals;
}
