/*
 * Opens a web page named by the intent extras in an embedded WebView, with a title bar and four
 * toolbar buttons for back, forward, reload and stop. Resource loads ending in .mp4, .m4v or .mp3
 * are also handed to other apps as view intents. After every page finish and every toolbar click,
 * setButtonStatus swaps the back and forward icons to gray ones when the history can't move that
 * way.
 */
package com.valsania.pianochordsmaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

	private WebView m_webView = null;
	/**
	 * Indexed 0 to 3 in the order of buttonIds below, and the click listener relies on that order.
	 */
	private ImageButton m_imageButton[] = null;
	
	@Override
	public void
	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which Android enforces by throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// no title

		setContentView(R.layout.activity_webview);
        	Intent intent = getIntent();
        	String url = intent.getStringExtra("WEBVIEWER_URL");  // URLを取得
        	String title = intent.getStringExtra("WEBVIEWER_TITLE");  // タイトルを取得

		TextView title_textview = findViewById(R.id.textView_title);
		title_textview.setText(title);
		title_textview.setTextSize(20.0f);
		
        	ImageButton ibBack = findViewById(R.id.buttonBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void
			onClick(View v) {
		        	Intent intent = new Intent();
		        	// 呼び出し元に戻す
                		setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		m_webView = this.findViewById(R.id.web_view);
		m_webView.clearCache(true);
		m_webView.getSettings().setJavaScriptEnabled(true);

		// Wide viewport with overview mode makes pages laid out for a wider screen load zoomed out
		// to fit the view width.
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.getSettings().setLoadWithOverviewMode(true);

		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.v("url", url);
				// Checked for each loaded resource, so every matching file hands its URL to an
				// outside viewer while the page keeps loading. Only the end of the URL is tested,
				// so a query string after .mp4 stops the match.
				if (url.endsWith(".mp4") || url.endsWith(".m4v")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");            
					startActivity(intent);
				}
				if (url.endsWith(".mp3")) {
					Uri httpUri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(httpUri, "audio/mpeg");
					startActivity(intent);
				}
			}
			@Override
			public void
			onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				setButtonStatus();
			}
		});
		  
		m_webView.loadUrl(url);

		// Button

		m_imageButton = new ImageButton[4];
		int[] buttonIds = {R.id.image_button_media_rew, R.id.image_button_media_ff, R.id.image_button_menu_refresh, R.id.image_button_close_normal};
		for(int i = 0; i < 4; i ++) {
			m_imageButton[i] = findViewById(buttonIds[i]);
			// Each view id is replaced by its index so the one shared listener can tell the
			// buttons apart through v.getId().
			m_imageButton[i].setId(i);
			m_imageButton[i].setOnClickListener(new View.OnClickListener() {
				public void
				onClick(View v) {
					final int id = v.getId();
					if (id == 0) {
						if (m_webView.canGoBack()) {
							m_webView.goBack();
						}
					} else if (id == 1) {
						if (m_webView.canGoForward()) {
							m_webView.goForward();
						}
					} else if (id == 2) {
						m_webView.reload();
					} else if (id == 3) {
						m_webView.stopLoading();
					}
					setButtonStatus();
				}});
		}
		// Runs after the array is filled, since setButtonStatus reads m_imageButton.
		setButtonStatus();
		
        	// Bottom Bar
		findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);

	}

	private void
	setButtonStatus() {
		if (m_webView.canGoBack()) {
			m_imageButton[0].setImageResource(R.drawable.web_back);
		} else {
			m_imageButton[0].setImageResource(R.drawable.web_back_gray);
		}

		if (m_webView.canGoForward()) {
			m_imageButton[1].setImageResource(R.drawable.web_next);
		} else {
			m_imageButton[1].setImageResource(R.drawable.web_next_gray);
		}
	}
	
	/**
	 * These lifecycle overrides only forward to the superclass.
	 */
	@Override
	protected void
	onStart() {
		super.onStart();
	}

	@Override
	protected void
	onResume() {
		super.onResume();
	}

	@Override    
	protected void
	onPause() {
		super.onPause();
	}

	@Override
	protected void
	onStop() {
		super.onStop();
	}

	@Override
	protected void
	onDestroy() {
		super.onDestroy();
		
	}
}
