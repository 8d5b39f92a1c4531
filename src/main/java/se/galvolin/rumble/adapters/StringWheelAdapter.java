package se.galvolin.rumble.adapters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One wheel row per word key. The left text is the word and the right text its best score; the
 * left text is greyed when I did not play the word ("myScore" 0), the right one when the opponent
 * did not ("notMyScore" 0).
 */
public class StringWheelAdapter extends WheelAdapter {

    private List<String> keyList;
    private HashMap<String, Map<String, Object>> moveDirectory;

    public StringWheelAdapter(List<String> keyList, HashMap<String, Map<String, Object>> moveDirectory) {
        this.keyList = keyList;
        this.moveDirectory = moveDirectory;
    }

    public int getLen() {
        return keyList.size();
    }

    public Object getLabel(int index, int field) {
        String word = keyList.get(index);
        Map<String, Object> wordInfo = moveDirectory.get(word);
        switch (field) {
        case 1:
            return word;
        case 2:
            return String.valueOf(wordInfo.get("bestScorePossible"));
        case 3:
            return (Integer) wordInfo.get("myScore");
        case 4:
            return (Integer) wordInfo.get("notMyScore");
        default:
            return null;
        }
    }
}
