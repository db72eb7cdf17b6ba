/* Host stand-in: options of a field tree. */
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    private String currentEntity;

    public String getCurrentEntity() {
        return currentEntity;
    }

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }
}
