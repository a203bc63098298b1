/*
 * Holds one step's values: a counter, step number, program, step name and procedure step, plus one
 * validity flag for each field and one for the step as a whole. The constructor sets the five
 * passed values and always starts item as an empty string.
 */
package com.lanvovik.core.models;

public class StepsModel {
	public int    counter;
	public String item;
	public String stepno;
	public String program;
	public String stepname;
	public String procstep;
	/**
	 * Every validity flag starts true, so a new step counts as valid until other code clears a
	 * flag.
	 */
	public boolean stepValid      = true;
	public boolean stepnoValid    = true;
	public boolean programValid   = true;
	public boolean stepnameValid  = true;
	public boolean procstepValid  = true;
	
	public StepsModel(int parmCounter, String parmStepno, String parmProgram, String parmStepname, String parmProcstep) 
	{
		this.counter  = parmCounter;
		this.item     = "";
		this.stepno   = parmStepno;
		this.program  = parmProgram; 
		this.stepname = parmStepname;
		this.procstep = parmProcstep;
	}
	
	public String getItem() {
		return item;
	}
	public String getStepno() {
		return stepno;
	}
	public String getProgram() {
		return program;
	}
	public String getStepname() {
		return stepname;
	}
	public String getProcstep() {
		return procstep;
	}
}
