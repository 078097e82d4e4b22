/*
 * Serializable state for one assignment chip: type, id, due date, assignees and a mode flag.
 * Assignees are added or dropped from ModelOwnIndividual objects matched by Id, and setAssignee
 * skips an Id already present.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ModelAssignmentChips implements Serializable {
    private static final long serialVersionUID = 1L;

    private String chipType;
    private int id;
    private Date dueDate;
    /**
     * The constructor stores the given list itself, so changes here show in the caller's list.
     */
    private List<ModelAssignee> assignees;
    private Boolean isEditModeAdd; // false: edit mode, true: add mode

    public ModelAssignmentChips(Boolean _isEditModeAdd, String _chipType, int _id, Date _dueDate, List<ModelAssignee> _assignees) {
        isEditModeAdd = _isEditModeAdd;
        chipType = _chipType;
        id = _id;
        dueDate = _dueDate;
        assignees = _assignees;
    }

    public Boolean getIsEditModeAdd() {
        return isEditModeAdd;
    }

    public void setIsEditModeAdd(Boolean _isEditModeAdd) {
        isEditModeAdd = _isEditModeAdd;
    }

    public String getChipType() {
        return chipType;
    }

    public int getId() {
        return id;
    }

    /**
     * A null due date reads as the current time, fresh on each call, while toString gives an empty
     * string for it.
     */
    public Date getDueDate() {
        if (dueDate != null)
            return dueDate;

        return Calendar.getInstance().getTime();
    }

    public void setDueDate(Date _dueDate) {
        dueDate = _dueDate;
    }

    /**
     * Creates an empty list on first access, so callers never get null.
     */
    public List<ModelAssignee> getAssignees() {
        if (assignees == null)
            assignees = new ArrayList<>();

        return assignees;
    }

    /**
     * Removes only the first match and then breaks, which also ends the for-each before it could
     * throw ConcurrentModificationException; a null list becomes empty.
     */
    public void removeAssignee(ModelOwnIndividual individual) {
        if (assignees != null) {
            for (ModelAssignee assignee : assignees) {
                if (assignee.Id.equals(individual.Id)) {
                    assignees.remove(assignee);
                    break;
                }
            }
        } else {
            assignees = new ArrayList<>();
        }
    }

    /**
     * Copies Id, Name, Controller and Own into a new ModelAssignee, which is appended only when no
     * assignee has that Id.
     */
    public void setAssignee(ModelOwnIndividual individual) {
        Boolean exists = false;
        if (assignees != null) {
            for (ModelAssignee assignee : assignees) {
                if (assignee.Id.equals(individual.Id)) {
                    exists = true;
                    break;
                }
            }
        } else {
            assignees = new ArrayList<>();
        }
        if (!exists) {
            ModelAssignee assignee = new ModelAssignee();
            assignee.Id = individual.Id;
            assignee.Name = individual.Name;
            assignee.Controller = individual.Controller;
            assignee.Own = individual.Own;
            assignees.add(assignee);
        }
    }

    @Override
    public String toString() {
        return (dueDate != null ? dueDate.toString() : "");
    }
}
