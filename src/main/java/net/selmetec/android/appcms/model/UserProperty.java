package net.selmetec.android.appcms.model;

/**
 * One answer of a profile question: its code id, the answer's name and value, and the question.
 */
public class UserProperty {
	private String codeId;
	private String name;
	private String value;
	private String question;

	public String getCodeId() {
		return codeId;
	}
	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
}
