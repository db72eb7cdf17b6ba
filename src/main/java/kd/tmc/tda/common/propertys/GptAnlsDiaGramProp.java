package kd.tmc.tda.common.propertys;

import java.io.Serializable;
import java.util.List;

/**
 * 智能分析用的图表数据
 */
public class GptAnlsDiaGramProp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String category;
    private List<Object> dataset;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Object> getDataset() {
        return dataset;
    }

    public void setDataset(List<Object> dataset) {
        this.dataset = dataset;
    }
}
