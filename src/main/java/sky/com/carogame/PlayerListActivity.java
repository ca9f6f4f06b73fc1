/*
 * Shows the names in OnlineActivity.playerList and hands the tapped one back to the activity that
 * started this screen. The names are copied into the ArrayAdapter once, in onCreate, so later
 * changes to playerList are not shown until the screen is recreated. Tapping a row returns that
 * name under the extra "PLAYER" and closes the screen.
 */
package sky.com.carogame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import sky.com.carogame.service.OnlineService;

public class PlayerListActivity extends Activity {

	ListView lvPlayerList;
	ArrayAdapter<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_list);
		lvPlayerList = (ListView) findViewById(R.id.lvPlayerList);

		list = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);

		if (OnlineActivity.playerList.size() > 0) {
			for (int i = 0; i < OnlineActivity.playerList.size(); i++) {
				list.add(OnlineActivity.playerList.get(i));
			}
		}
		lvPlayerList.setAdapter(list);	

		lvPlayerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

					Intent returnIntent = new Intent();

					returnIntent.putExtra("PLAYER", list.getItem(position));
					// The result code is OnlineService.RESULT_PLAYERLIST, not RESULT_OK, so the
					// caller must check for that code to pick up the chosen name.
					setResult(OnlineService.RESULT_PLAYERLIST, returnIntent);
					finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.player_list, menu);
		return true;
	}

}
