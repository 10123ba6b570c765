// Stand-in for the platform outside this project: the configuration of an activity.
package com.g1.dcg.activity;

public interface TemplateConfig {
	String getName();

	String getLabel();

	String getSettings();

	ActivityLocation[] getInputLocations();

	ActivityLocation[] getOutputLocations();
}
