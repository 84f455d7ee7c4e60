package com.lanvomex.adventure430;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

// This class assists the system and the user during Voice Commands.
public class VoiceAssist {
	// Class-level variables
	public static final VoiceAssist INSTANCE = new VoiceAssist();

	// Instantiated variables
	private ArrayList<VoiceMap>	mVoiceMap = new ArrayList<VoiceMap>();		// Use for voice mapping

	// Constructor
	private VoiceAssist()
	{
		// Setup the mappings
		mVoiceMap.add(new VoiceMap("northeast", "ne"));
		// Both spoken forms map to the same short command, since recognizers return either
		// spelling.
		mVoiceMap.add(new VoiceMap("north east", "ne"));
		mVoiceMap.add(new VoiceMap("southeast", "se"));
		mVoiceMap.add(new VoiceMap("south east", "se"));
		mVoiceMap.add(new VoiceMap("northwest", "nw"));
		mVoiceMap.add(new VoiceMap("north west", "nw"));
		mVoiceMap.add(new VoiceMap("southwest", "sw"));
		mVoiceMap.add(new VoiceMap("south west", "sw"));

		// Sort to prepare for use in binary search
		Collections.sort(mVoiceMap);
	}
	
	// Allow for mapping of commonly used voice results to a restricted value
	public String getVoiceCommand(String voiceText) {
		//  Use a binary search to find an index associated with the voiceText
		String parseVoice = voiceText.toLowerCase(Locale.US).trim();
		// Only the voice result takes part in comparison, so the empty target does not affect the
		// search.
		VoiceMap key = new VoiceMap(parseVoice, "");
		int retIndex = Collections.binarySearch(mVoiceMap, key);
		// Unmatched text is returned untrimmed and in its original case, not the lowered form used
		// for lookup.
		return (retIndex >= 0 ? mVoiceMap.get(retIndex).getVoiceMapTo() : voiceText); 
	}
	
	
	// Maps a voice result to its command, ordered by the voice result.
	static private class VoiceMap implements Comparable<VoiceMap> {
		private String mVoiceResult;
		private String mVoiceMapTo;

		public String getVoiceMapTo() {
			return mVoiceMapTo;
		}

		public VoiceMap(String voiceResult, String voiceMapTo) {
			mVoiceResult = voiceResult;
			mVoiceMapTo = voiceMapTo;
		}

		@Override
		public int compareTo(VoiceMap compareTo) {
			// Ordering is by voice result only; the list must stay sorted by this for binary
			// search to work.
			return mVoiceResult.compareTo(compareTo.mVoiceResult);
		}
	}
}
