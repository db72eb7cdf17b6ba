/*
 * Chart data for intelligent analysis, shaped like designer-synced chart data.
 */
package kd.tmc.tda.common.propertys;

/**
 * 智能分析用的图表数据：与设计器同步的图表数据同形
 */
public class GptAnlsDiaGramProp extends PeportDesignerSyncVOProp {

    private static final long serialVersionUID = 1L;
}
