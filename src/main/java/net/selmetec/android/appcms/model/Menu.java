/*
 * Plain holder for one menu entry: its id, name and target, the text, web and button widgets bound
 * to it, four Image values named header, basic, selected and pressed, and a visibility flag.
 */
package net.selmetec.android.appcms.model;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class Menu {
	private int id;
	private String name;
	private String target;
	/**
	 * These widget references are only stored here; this class never creates, lays out or updates
	 * them.
	 */
	private TextView textView;
	private WebView webView;
	private Button button;
	private Image header;
	private Image basic;
	private Image selected;
	private Image pressed;
	
	/**
	 * False until setVisible is called, since there is no constructor that sets it.
	 */
	private boolean visible;

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public TextView getTextView() {
		return textView;
	}
	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	public WebView getWebView() {
		return webView;
	}
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	public Button getButton() {
		return button;
	}
	public void setButton(Button button) {
		this.button = button;
	}
	public Image getHeader() {
		return header;
	}
	public void setHeader(Image header) {
		this.header = header;
	}
	public Image getBasic() {
		return basic;
	}
	public void setBasic(Image basic) {
		this.basic = basic;
	}
	public Image getSelected() {
		return selected;
	}
	public void setSelected(Image selected) {
		this.selected = selected;
	}
	public Image getPressed() {
		return pressed;
	}
	public void setPressed(Image pressed) {
		this.pressed = pressed;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
}
