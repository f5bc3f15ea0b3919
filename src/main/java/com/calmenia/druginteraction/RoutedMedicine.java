/*
 * Plain holder of five string values for one routed medicine record, with a getter and setter for
 * each field and no validation or other logic.
 */
package com.calmenia.druginteraction;

public class RoutedMedicine {

	
	/**
	 * Every field starts null until its setter is called; the setters store their arguments as
	 * given.
	 */
	private String routedMedId;
	private String medNameId;
	private String meRoutedId;
	private String medRoutedMedIdDesc;
	private String medStatusCd;
	public String getRoutedMedId() {
		return routedMedId;
	}
	public void setRoutedMedId(String routedMedId) {
		this.routedMedId = routedMedId;
	}
	public String getMedNameId() {
		return medNameId;
	}
	public void setMedNameId(String medNameId) {
		this.medNameId = medNameId;
	}
	public String getMeRoutedId() {
		return meRoutedId;
	}
	public void setMeRoutedId(String meRoutedId) {
		this.meRoutedId = meRoutedId;
	}
	public String getMedRoutedMedIdDesc() {
		return medRoutedMedIdDesc;
	}
	public void setMedRoutedMedIdDesc(String medRoutedMedIdDesc) {
		this.medRoutedMedIdDesc = medRoutedMedIdDesc;
	}
	public String getMedStatusCd() {
		return medStatusCd;
	}
	public void setMedStatusCd(String medStatusCd) {
		this.medStatusCd = medStatusCd;
	}
	
	
	
}
