/*
 * Keeps the loaded articles in a map by article number; adding an article whose number is already
 * present replaces the earlier one.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.alriza.mpluskassa.Exceptions.MultiplePLUException;

public class ArticlesList {
	private HashMap<Long, MplusArticle> articlesByNumber = new HashMap<>();
	
	public void clear(){
		articlesByNumber.clear();
	}
	
	public void add(MplusArticle art){
		articlesByNumber.put(art.articleNumber, art);
	}
	
	public MplusArticle getByNumber(long number){
		return articlesByNumber.get(number);
	}
	
	/**
	 * Scans every article and returns null when no PLU matches; it throws MultiplePLUException as
	 * soon as a second match turns up.
	 */
	public MplusArticle getByPlu(String plu) throws MultiplePLUException{
		MplusArticle result = null;
		
		Iterator<Map.Entry<Long, MplusArticle>> i = articlesByNumber.entrySet().iterator();
		
		while(i.hasNext()){
			MplusArticle art = i.next().getValue();
			
			if(art.pluNumber.compareTo(plu)==0){
				if(result != null) throw new MultiplePLUException();
				else result = art;
			}
		}
		
		return result;
	}
}
