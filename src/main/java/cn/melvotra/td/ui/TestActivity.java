/*
 * Shows the test1 layout and keeps a reference to its image view with id aaa; nothing else is done
 * with it.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.widget.ImageView;

import cn.melvotra.td.R;
import cn.melvotra.td.net.MyActivity;

public class TestActivity extends MyActivity {

  ImageView testImageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.test1);

    testImageView = (ImageView) findViewById(R.id.aaa);
  }

}
