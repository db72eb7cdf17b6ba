/* Host stand-in: builds the field tree of an entity (one node per field). */
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(type.getName(), type.getName());
        for (IDataEntityProperty property : type.getProperties()) {
            root.getChildren().add(new TreeNode(property.getName(), property.getName()));
        }
        return root;
    }
}
