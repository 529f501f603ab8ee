/*
 * Loads episode metadata from the episodes XML resource into the matching GameProgress.all episode
 * entries.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EpisodeInformation {

	private EpisodeInformation(){
		
		
	}
	
	/**
	 * Skips the root start tag, then updates the entry looked up by each <episode> start tag's id.
	 * Every other event is skipped until END_DOCUMENT. The parser is closed in finally even when
	 * parsing throws.
	 */
	public static final void parse(Resources resources)throws XmlPullParserException, IOException{
		
		XmlResourceParser xml = null;
		try{
			
			int event;
		
			xml = resources.getXml(AgentConstants.Xml_episodes);
			event = xml.next();
			if(event == XmlPullParser.START_DOCUMENT){
				
				event = xml.next();
				if(event == XmlPullParser.START_TAG){
					
					event = xml.next();
					while(true){
						
						if(event == XmlPullParser.START_TAG && xml.getName().equals("episode")){
							
							GameProgress.EpisodeInfo e = GameProgress.all.getEpisode(Util.StringToInteger(xml.getAttributeValue(null, "id")));
							
							e.fullDrawableId = resources.getIdentifier(xml.getAttributeValue(null, "drawable"), "drawable", EngineInfo.packageName);
							e.name = xml.getAttributeValue(null, "name");
							e.description = xml.getAttributeValue(null, "description");
							
							// Together with the loop's own next(), this skips the episode's end
							// tag, so episode elements are expected to be empty.
							event = xml.next();			
						
						}else{
							
							if(event == XmlPullParser.END_DOCUMENT)break;
							
						}
						
						event = xml.next();
					}
				}
			}	

			
		}finally{
			
			if(xml != null)
				xml.close();
			
			
		}
		
	}
	
}
