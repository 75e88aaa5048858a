/*
 * Plays MIDI clips from the packed sound file through one MMAPI Player per entry. load creates and
 * realizes them all, play starts one clip at a time, and stop halts the current clip and waits
 * until it has left the started state.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiTrackPlayer extends AudioPlayer {

	public MidiTrackPlayer(int count){

	        this.playerCount = count;
	        // -1 marks that no clip is started; load fills the players array.
	        currentIndex     = -1;	
	        
	        players = new Player[playerCount];
	}
	        


	public boolean load(String fileName){
		
		try
		{				
			useFileResource = true;
			resourcePath = fileName;
						
			for(int i = 0; i < playerCount; i++)	//playercount等于音乐的片段
			{
				InputStream inStream = openResource(i);
				players[i] = Manager.createPlayer(inStream, "audio/midi");//建立数据源为inStream的播放器
				
				
				// realize blocks until the player is ready, so load pays the setup cost for every
				// clip up front.
				players[i].realize();//inStream中已经得到传送根据realize的数据
			}
			
		}catch (Exception e)
		{
			e.printStackTrace();
			// A failing clip aborts load; players created before it are kept.
			return false;
		}
		
		return true;
	}
	
	
	public void play(int index, int loopCount){

		try {
			// Nothing starts when volume is 0 or a clip is playing; the level is applied again on
			// each start.
			if(volume > 0 && !isPlaying())
			{
				VolumeControl volumeControl = (VolumeControl) players[index].getControl("VolumeControl");	//外部挂接赋予内部
				if ( volumeControl != null )
	    			{
	       				volumeControl.setLevel(volume);
	   			}
				players[index].setLoopCount(loopCount);
				
				players[index].start();
				
				currentIndex = index;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void  stop(){

		try {
			if (isPlaying())
			{
				
				players[currentIndex].stop();
	
				// Returns only once the player has left STARTED, and only then is currentIndex
				// reset.
				while (players[currentIndex].getState() == Player.STARTED)
				{	
					System.out.println("wait..");
				}
				
				currentIndex = -1;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	

}
