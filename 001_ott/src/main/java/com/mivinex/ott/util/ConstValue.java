/*
 * Defines integer codes for request parameters, search kinds, user actions and asset kinds as
 * enums whose constants each carry a fixed int read through a getter, plus a shared map from news
 * category names to codes.
 */
package com.mivinex.ott.util;

import java.util.HashMap;

public class ConstValue {

	public enum CommonParams{
		
		/**
		 * The codes run from 1 to 9 in declaration order, so each one equals ordinal() + 1, but
		 * callers read the explicit value through getCommonParams().
		 */
		siteId(1),lmId(2),commActionType(3),searchType(4),pageSize(5),pageYema(6),mzId(7),jobId(8),kwords(9);
		
        private int type;  
		
        private CommonParams(int _type) {  
            this.type = _type;  
        }  
  
        public int getCommonParams() {  
            return this.type;  
        }
		
	}

	
	public enum SearchType{
		
		/**
		 * The codes overlap other enums with different meanings: zhibo is 5 here but 2 in
		 * AssetType, and news is 9 here but 3 in AssetType, so a code must be read with its own
		 * enum.
		 */
		comments(1),collects(2),praise(3),vods(4),zhibo(5),epgs(6),paike(7),pkJob(8),news(9),goods(10);
		
        private int type;  
		
        private SearchType(int _type) {  
            this.type = _type;  
        }  
  
        public int getSearchType() {  
            return this.type;  
        }
		
	}
	
	public enum CommonActionType{
		
		addComment(1),delComment(2),addCollect(3),delCollect(4),addPraise(5),delPraise(6),addUser(7),updateUser(8),userLogin(9),findUserName(10),findUserPswd(11),addSugget(12);
		
        private int type;  
		
        private CommonActionType(int _type) {  
            this.type = _type;  
        }  
  
        public int getActionType() {  
            return this.type;  
        }
		
	}
	
	public enum AssetType{
		
		dianbo(1),zhibo(2),news(3),paike(4);
		
        private int type;  
		
        private AssetType(int _type) {  
            this.type = _type;  
        }  
  
        public int getAssetType() {  
            return this.type;  
        }
		
	}
	
	/**
	 * The static block fills this map once, when the class loads; a lookup of any other name
	 * returns null, which throws if unboxed to int.
	 */
	public static HashMap<String, Integer> newsCatg = new HashMap<String, Integer>(); 
	 static{ 
		 newsCatg.put("html", 1);
		  newsCatg.put("player", 2); 
		  newsCatg.put("viewer", 3);
	 }
	
	
}
