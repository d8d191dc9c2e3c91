package com.my.city.app.beans;

import java.util.ArrayList;

/**
 * A choice question of a report's sub-category, with its answers.
 */
public class FormData {

	private String question = "";
	private ArrayList<ChoiceOption> choiceOption = new ArrayList<>();
	/** Whether more than one answer may be chosen. */
	private boolean multiple;

	public String getQuestion() { return question; }
	public void setQuestion(String question) { this.question = question; }
	public ArrayList<ChoiceOption> getChoiceOption() { return choiceOption; }
	public void setChoiceOption(ArrayList<ChoiceOption> choiceOption) { this.choiceOption = choiceOption; }
	public boolean isMultiple() { return multiple; }
}
