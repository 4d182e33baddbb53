/*
 * Describes a selectable parent plugin class by its fully qualified name and a display label, and
 * holds the ordered catalogue of such classes that the parent-selection dialog filters and lists.
 * The simple name is derived once from the qualified name, and toString returns it, so that is
 * what a table cell holding the object shows. match decides which entries pass the dialog's
 * keyword filter.
 */
package kd.cosmic.coding.assistant.template.plugin;

import java.util.ArrayList;
import java.util.List;

public class ParentPluginInfo {
	public final String name;
	public final String simpleName;
	public final String label;

	public ParentPluginInfo(String name, String label) {
		this.name = name;
		this.label = label;
		// Takes the text after the last dot, so "kd.bos.bill.AbstractBillPlugIn" gives
		// "AbstractBillPlugIn"; with no dot, lastIndexOf returns -1 and the whole name is kept.
		simpleName = name.substring(name.lastIndexOf('.') + 1);
	}

	public String toString() {
		return simpleName;
	}

	/**
	 * The simple name is checked both case-sensitively and case-insensitively, but the label only
	 * case-sensitively; an empty key matches every entry because contains("") is true.
	 */
	public boolean match(String key) {
		return simpleName.contains(key) || simpleName.toLowerCase().contains(key.toLowerCase())
				|| label.contains(key);
	}

	/**
	 * Static and mutable; insertion order here is the order rows appear in the dialog.
	 */
	static List<ParentPluginInfo> pluginInfos = new ArrayList<>();
	static {
		pluginInfos.add(new ParentPluginInfo("kd.bos.form.plugin.AbstractFormPlugin", "动态表单"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.form.plugin.AbstractMobFormPlugin", "动态表单(移动端)"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.bill.AbstractBillPlugIn", "单据界面"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.bill.AbstractMobBillPlugIn", "单据界面(移动端)"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.base.AbstractBasePlugIn", "基础资料界面"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractListPlugin", "标准单据列表"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractTreeListPlugin", "左树右表单据列表"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.StandardTreeListPlugin", "树形基础资料列表"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractMobListPlugin", "单据列表(移动端)"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.entity.plugin.AbstractOperationServicePlugIn", "单据操作"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.entity.botp.plugin.AbstractConvertPlugIn", "单据转换"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn", "单据反写"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.entity.plugin.AbstractPrintServicePlugin", "打印(新)"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.print.core.plugin.AbstractPrintPlugin", "打印4.0"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.entity.report.AbstractReportListDataPlugin", "报表取数"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.entity.report.AbstractReportTreeDataPlugin", "报表树构造"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.report.plugin.AbstractReportFormPlugin", "报表界面"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.form.plugin.impt.BatchImportPlugin", "引入"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractListPlugin", "引出"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.bill.AbstractBillWebApiPlugin", "开放API"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.schedule.executor.AbstractTask", "后台任务插件"));
		pluginInfos.add(new ParentPluginInfo("kd.bos.workflow.engine.extitf.IWorkflowPlugin", "工作流"));
	}
}
