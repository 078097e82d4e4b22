/*
 * Wraps a single list of ModelCustomApplicationPipeItem groups.
 */
package models;

import java.util.List;

public class ModelCustomApplicationPipe {

    public List<ModelCustomApplicationPipeItem> List;
}
