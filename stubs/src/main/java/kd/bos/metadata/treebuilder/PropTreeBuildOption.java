/* Host stand-in: options of a field tree. */
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    public void setCurrentEntity(String currentEntity) {
    }
}
