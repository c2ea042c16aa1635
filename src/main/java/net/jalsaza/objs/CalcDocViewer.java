/*
 * Shows online documentation in a web view with the window title removed. It reports page load
 * progress to the activity and shows a short toast when a page fails to load. The page to open is
 * kept in a static field: each resume loads it, and each pause replaces it with the view's current
 * page, so the viewer reopens the last page while the process lives.
 */
package net.jalsaza.objs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.jalsaza.math.atomUtils;
import net.jalsaza.pro.R;

public class CalcDocViewer extends Activity
{
  private static final String TAG = "CalcDocViewer";
  /**
   * Starts at the documentation home page. onPause overwrites it with the page last shown.
   */
  private static String url = "https://docs.example/doc/d.php";

  private WebView _docViewer = null;


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.calcdocviewer);

    _docViewer = (WebView) findViewById(R.id.docViewer);

    if (_docViewer != null)
    {
      _docViewer.getSettings().setJavaScriptEnabled(true);
      // Pages are always fetched from the network instead of the cache.
      _docViewer.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      _docViewer.getSettings().setJavaScriptEnabled(true);

      final Activity viewer = this;
      _docViewer.setWebChromeClient(new WebChromeClient()
      {
          @Override
          public void onProgressChanged(WebView view, int progress)
          {
            // Activities measure progress from 0 to 10000, WebViews from 0 to 100.
            viewer.setProgress(progress * 100);
          }
      });

      _docViewer.setWebViewClient(new WebViewClient()
      {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
          Toast.makeText(viewer, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  
  @Override
  protected void onResume()
  {
    super.onResume();

    atomUtils.logDebug(TAG, "onResume(): ..." + getPackageName());
    
    if (_docViewer != null)
    {
      _docViewer.loadUrl(url);
    }
  }

  @Override
  protected void onPause()
  {
    atomUtils.logDebug(TAG, "onPause(): Starting...");
    
    // Saved before the activity pauses, so onResume reloads the same page.
    url = _docViewer.getUrl();
    
    super.onPause();
  }
}
