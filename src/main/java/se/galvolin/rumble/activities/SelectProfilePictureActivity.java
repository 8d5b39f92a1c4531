/*
 * Lets the user pick an avatar from one of three sprite sheets, chosen by the "id" intent extra.
 * AvatarAdapter cuts the sheet into a 5 by 7 grid of 35 cells, one per grid item. A tap stores a
 * combined avatar id on the current user, sends the user update and closes the screen.
 */
package se.galvolin.rumble.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.User;

public class SelectProfilePictureActivity extends RumbleBaseActivity {

	private Bitmap avatars;
	private RelativeLayout rootLinearLayout;
	private GridView avatarsGridView;
	private int avatarsID;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_profile_picture);

		// Only 0, 1 and 2 load a sheet; any other value leaves avatars null.
		avatarsID = getIntent().getIntExtra( "id", 0 ); // default avatar id 0

		switch( avatarsID )
		{
			case 0:
				avatars = BitmapFactory.decodeResource( getResources(), R.drawable.avatar_set_0000 );
				break;
			case 1:
				avatars = BitmapFactory.decodeResource( getResources(), R.drawable.avatar_set_1000 );
				break;
			case 2:
				avatars = BitmapFactory.decodeResource( getResources(), R.drawable.avatar_set_2000 );
				break;
		}

		rootLinearLayout = findViewById( R.id.rootLinearLayout );
		changeFonts( rootLinearLayout );
        
        avatarsGridView = findViewById(R.id.avatarsGridView);
        avatarsGridView.setAdapter( new AvatarAdapter( this, avatars ));
        avatarsGridView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("clicked", Integer.toString( position ));
				updateAvatar( position );
			}
        });
	}

	private void updateAvatar( int id ) {
		// set the user's avatar id to be the updated one
		
		RumbleDataSource.getInstance().readUser().setAvatarId( avatarsID * 1000 + id + 1 );
		updateUser();

		Log.d("setting avatar id", Integer.toString( avatarsID * 1000 + id ));
		finish();
	}

	private void updateUser() {
		User u = RumbleDataSource.getInstance().readUser();
		// Sends the user object that was just changed in place, with null as the third argument.
		RumbleDataSource.getInstance().updateUser( u, this, null );
	}
    
    public class AvatarAdapter extends BaseAdapter {
        private Context mContext;
        private int avatarX;
        private int avatarY;
        private Bitmap avatars;
        private int avatarBigSizeX;
        private int avatarBigSizeY;

        public AvatarAdapter(Context c, Bitmap a ) {
            mContext = c;
            avatars = a;
            avatarBigSizeX = a.getWidth();
            // Integer division: a 500 by 700 sheet gives 100 by 100 cells, and leftover pixels on
            // the right or bottom edge are never shown.
            avatarX = avatarBigSizeX / 5;
            avatarBigSizeY = a.getHeight();
            avatarY = avatarBigSizeY / 7;
        }

        public int getCount() {
            // 35 is 5 columns times 7 rows, matching the cell sizes set in the constructor.
            return 35;
        }

        public Object getItem(int position) {
            // No item objects exist; getView builds each cell from its position alone.
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view is reused, but a new cell bitmap is cut on every getView call.
            if (convertView == null) {  
                imageView = new ImageView(mContext);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageBitmap( getAvatar( position ));
            return imageView;
        }

        private Bitmap getAvatar( int id )
		{
        	// Row-major: position 12 gives x = (12 % 5) * avatarX = 2 * avatarX and y = floor(12 /
        	// 5) * avatarY = 2 * avatarY.
        	int x = ( id % 5 ) * avatarX;
        	int y = ( int ) Math.floor( ( ( ( float ) id ) / 5 )) * avatarY;
		
        	return Bitmap.createBitmap( avatars, x , y, avatarX, avatarY );
		}
    }
}
