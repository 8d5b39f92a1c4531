/*
 * Feeds the chat list from the message list and game held statically by ChatActivity. updateList
 * fixes the row count as the number of messages plus two empty spacer rows, so it must run
 * whenever the messages change. getView maps row p to message p-1, picks the left or right layout
 * by sender, and marks the message read.
 */
package se.galvolin.rumble.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.galvolin.rumble.R;
import se.galvolin.rumble.activities.ChatActivity;
import se.galvolin.rumble.model.ChatMessage;
import se.galvolin.rumble.model.Game;

public class ChatAdapter extends BaseAdapter 
{
    private Context mContext;    
    /**
     * Row count from the last updateList call: 0 when there is no message list, otherwise messages
     * plus 2.
     */
    private int size;
    
    public ChatAdapter(Context c) 
    {
        mContext = c;
        
        updateList();
    }

    public int getCount() 
    {
        return size;
    }

    public Object getItem(int position) 
    {
        return null;
    }

    public long getItemId(int position) 
    {
    	long id = 0;
    	
    	try
    	{
    		// Row p shows message p-1, as in getView; a spacer row yields 0.
    		id = ChatActivity.chatMessages.get(position-1).hashCode();
    	}
    	catch(IndexOutOfBoundsException e)
    	{}
    	
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View v;
    	
    	// The first and last rows are empty spacers
    	if(position > 0 && position < size-1)
    	{
    		Game g = ChatActivity.game;
    	
    		ChatMessage chatMessage;                
	

	        v = new View(mContext);
    		// If the list has shrunk since updateList, the blank view is returned instead.
    		try
    		{
    			chatMessage = ChatActivity.chatMessages.get(position-1);
    		}
    		catch(Exception e)
    		{
    			return v;
    		}
	
	        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

	        // Messages sent by the local user use the left-hand layout.
	        if (g.getMe().getUserId() == chatMessage.getSender())
	        {
	        	v = vi.inflate(R.layout.chat_row_left, null);
	        } 
	        else 
	        {
	        	v = vi.inflate(R.layout.chat_row_right, null);
	        }

	        TextView chatText = v.findViewById(R.id.chatText);
	        chatText.setText(chatMessage.getMessage());
	            
	        // Displaying a message is what marks it read.
	        chatMessage.setRead(true);
    	}
    	else
    	{
    		v = new View(mContext);
    	}
        
        
        return v;
    
    
    
    }

    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public boolean isEnabled(int position)
    {
        // No chat row responds to clicks.
        return false;
    }
    
    public void updateList()
    {
    	if(ChatActivity.chatMessages == null)
    	{
    		size = 0;
    	}
    	else
    	{
    		size = ChatActivity.chatMessages.size()+2;
    	}
    }
}
