/*
 * Makes groups of header, body and button views act like tabs: selecting an index hides every
 * registered group, shows the chosen one and marks its views selected. A group's task runs on its
 * first selection and is skipped when switching back later, unless the caller asks for a retry;
 * reselecting the current tab runs it again. An optional map view can be swapped in place of the
 * current body, and any selection hides it.
 */
package net.selmetec.android.appcms.ui;

import android.view.View;

import com.google.android.maps.MapView;

import java.util.ArrayList;

import net.selmetec.android.appcms.MainActivity;
import net.selmetec.android.appcms.model.TabFactor;

/**
 * タブメニューをタブのように動作させるクラス。ヘッダ・メニューボタン・表示領域をフレームとして登録して使用する。
 * 
 */
public class TabManager {

	private ArrayList<TabFactor> mTabFactors = new ArrayList<TabFactor>();
	/**
	 * -1 until the first valid selection; while it stays -1, getCurrentBody catches the failed
	 * lookup and returns null.
	 */
	private int mCurrentIndex = -1;
	private MapView mMapView;

	/**
	 * TabFactor を可変個数とっている。
	 * @param factor
	 */
	public TabManager(TabFactor... factor) {
		for(TabFactor tab: factor){
			mTabFactors.add(tab);
		}
	}

	/**
	 * コンストラクタ
	 */
	public TabManager() {
	}

	/**
	 * メニュー表示を登録する。
	 * @param factor
	 */
	public void add(TabFactor factor) {
		this.mTabFactors.add(factor);
	}

	public TabFactor get(int i){
		return this.mTabFactors.get(i);
	}

	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * マップを登録する。
	 * @param mapView
	 */
	public void setMapView(MapView mapView) {
		this.mMapView = mapView;
	}

	/**
	 * マップ表示、非表示の変更
	 * @return 表示:true/非表示:false
	 */
	public boolean switchMapView(){
		// Only a map that is VISIBLE or GONE is toggled; with no map, or an INVISIBLE one, nothing
		// changes and false is returned.
		boolean result = false;
		if(this.mMapView != null){
			if(this.mMapView.getVisibility() == View.VISIBLE){
				this.mMapView.setVisibility(View.GONE);
				this.getCurrentBody().setVisibility(View.VISIBLE);
			}else if(this.mMapView.getVisibility() == View.GONE){
				this.mMapView.setVisibility(View.VISIBLE);
				this.getCurrentBody().setVisibility(View.GONE);
				result = true;
			}
		}
		return result;
	}

	/**
	 * メニューのボタンを選択する。
	 * @param i
	 */
	public void selectButton(int i){
		this.selectButton(i, null);
	}

	/**
	 * メニューの最後のボタンを選択する。同じ処理を複数回行うことを許可するかどうかをパラメータに取る。
	 * @param retry
	 */
	public void selectLastButton(boolean retry){
		try{
			int i = this.mTabFactors.size() - 1;
			// retry true clears the called flag so the task runs again; on an empty list the index
			// is -1, and the exception is swallowed.
			this.mTabFactors.get(i).setCalled(!retry);
			this.selectButton(i);
		}catch(Exception e){

		}
	}

	/**
	 * 同じ処理を複数回行うことを許可するかどうかを引数にメニューを選択する。
	 * @param i
	 * @param retry
	 */
	public void selectButton(int i, boolean retry){
		try{
			this.mTabFactors.get(i).setCalled(!retry);
			this.selectButton(i);
		}catch(Exception e){
		}
	}

	/**
	 * 選択時のタスクを実行する。
	 * @param i
	 * @param task
	 */
	public void selectButton(int i, Runnable task){
		// An out-of-range index is ignored and changes nothing, not even the map.
		if(this.mTabFactors.size() > i && i > -1){
			if(this.mMapView != null){
				this.mMapView.setVisibility(View.GONE);
				MainActivity.sIsVisibleMapView = false;
			}
			TabFactor data = this.mTabFactors.get(i);
			// Switching hides all groups before showing the chosen one, so exactly one stays
			// visible; reselecting the current tab skips the called check and runs the task again.
			if(this.mCurrentIndex != i){
				for(TabFactor item: this.mTabFactors){
					this.changeMenuVisibility(item, false);
				}
				this.changeMenuVisibility(data, true);
				this.mCurrentIndex = i;
				if(data.isCalled()){
					//処理済みのメニューに切り替えた場合はタスクを実行しない
					return;
				}
			}else{
				this.changeMenuVisibility(data, true);
			}
			// A task passed in runs instead of the stored one and also marks the tab as called.
			if(task != null){
				task.run();
				data.setCalled(true);
			}else{
				data.run();
			}
		}
	}

	public int getCurrentIndex(){
		return this.mCurrentIndex;
	}
	public View getCurrentBody(){
		View result = null;
		try{
			result = this.mTabFactors.get(this.mCurrentIndex).getBody();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	public int getMenuSize(){
		return this.mTabFactors.size();
	}
	/**
	 * Header, body and button must all be non-null; only header and body change visibility, while
	 * the button stays shown and only toggles its selected state.
	 */
	private void changeMenuVisibility(TabFactor factor, boolean onSelect){
		int visibility = View.GONE;
		if(onSelect){
			visibility = View.VISIBLE;
		}
		factor.getHeader().setVisibility(visibility);
		factor.getBody().setVisibility(visibility);
		factor.getHeader().setSelected(onSelect);
		factor.getBody().setSelected(onSelect);
		factor.getButton().setSelected(onSelect);
	}

}
