/*
 * Wraps a single public list of ModelTaskPipeItem entries, which is null until assigned.
 */
package models;

import java.util.List;

public class ModelTaskPipe {
    public List<ModelTaskPipeItem> List;
}
