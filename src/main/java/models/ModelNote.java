/*
 * Pairs a note id and its ModelNoteBase body with the current individual's id.
 */
package models;

public class ModelNote {

    public Integer CurrentIndividualId;

    public Integer NoteId;

    public ModelNoteBase Note;
}
