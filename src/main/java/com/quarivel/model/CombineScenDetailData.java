/*
 * Serializable bundle of a scene's full detail: its conditions, its actions, a list of scenes and
 * the single scene record. Each setter keeps the caller's list by reference, so later changes to
 * that list show up here. Fields stay null until they are set.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.List;

public class CombineScenDetailData implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ConditionData> conditions;
	private List<ActionData> actions;
	private List<CombineScenData> scens;
	private CombineScenData scenData;

	public void setConditions(List<ConditionData> conditions) {
		this.conditions = conditions;
	}

	public void setActions(List<ActionData> actions) {
		this.actions = actions;
	}

	public void setScens(List<CombineScenData> scens) {
		this.scens = scens;
	}

	public void setScenData(CombineScenData scenData) {
		this.scenData = scenData;
	}

	public List<ConditionData> getConditions() {
		return conditions;
	}

	public List<ActionData> getActions() {
		return actions;
	}

	public CombineScenData getScenData() {
		return scenData;
	}
}
