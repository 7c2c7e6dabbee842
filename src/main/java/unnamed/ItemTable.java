/*
 * Keeps a fixed table of item rows stored as strings and answers lookups by numeric item id. Each
 * of the four getters turns the id into its decimal string, scans rows from index 1 for the first
 * whose column 0 matches, and returns one column of that row or a default of its own. The
 * constructor fills both the table and the column-number fields, and callers pass those fields to
 * getField to choose which numeric column to read. Nothing in this class writes to the table after
 * construction.
 */
package unnamed;

public final class ItemTable
{
    /**
     * Rows come in three lengths: 8 entries for the id 0 row and ids 1 to 5; 13 for ids 100 to
     * 104, 200 to 204 and 300 to 304; and 9 for ids 400, 500 to 503, 600 to 604, 700 and 1000 to
     * 1006. Column 4 is non-zero only for ids 1 to 5, and column 5 is "0" in every row; no field
     * names either column.
     */
    String[][] itemTable;
    public byte buyPriceColumn;
    public byte sellPriceColumn;
    public byte attackColumn;
    public byte skillColumn;
    public byte defenseColumn;
    public byte critColumn;
    /**
     * Shares column 8 with attackColumn, so what getField(id, 8) means depends on the row:
     * getField(600, forgeValueColumn) returns 50, while getField(100, forgeValueColumn) returns 8,
     * the same value as that row's attack column. Column 12 of the 13-entry rows has no field
     * naming it, but getField can still read it, for example 5 for id 104.
     */
    public int forgeValueColumn;
    
    /**
     * Every construction allocates new row arrays, so separate ItemTable instances start with
     * separate rows.
     */
    public ItemTable() {
        // Column numbers for getField: 6 is the buy price, 7 the sell price, 8 to 11 the stat
        // bonuses of equipment rows, and 8 also the forge value of material rows.
        buyPriceColumn = 6;
        sellPriceColumn = 7;
        attackColumn = 8;
        skillColumn = 9;
        defenseColumn = 10;
        critColumn = 11;
        forgeValueColumn = 8;
        // Each row starts with the item id, its type, its name and its description
        itemTable = new String[][] { {"0", "-1", "\u91d1\u94b1", "\u4e3a\u4e86\u751f\u5b58\u4e0b\u53bb\u7684\u5fc5\u9700\u54c1.", "0",
                "0", "1", "1"},
                {"1", "0", "\u70e4\u4e32",
                "\u56de\u590d\u751f\u547d50,\u4e32\u4e0a\u5404\u79cd\u8089\u7c7b\u7684\u70e4\u4e32,\u5473\u9053\u8fd8\u4e0d\u9519.",
                "50", "0", "50", "5"},
                {"2", "2", "\u9992\u5934",
                "\u56de\u590d\u751f\u547d200,\u9992\u5934\u672c\u540d\u86ee\u5934,\u86ee\u5730\u4ee5\u4eba\u5934\u796d\u795e,\u4eca\u8bb9\u800c\u4e3a\u9992\u5934\u4e5f.",
                "200", "0", "100", "10"},
                {"3", "0", "\u70e4\u8089",
                "\u56de\u590d\u751f\u547d500,\u9009\u6599\u4e25\u683c,\u8089\u5ae9\u5473\u9999,\u81ea\u70e4\u81ea\u98df,\u518d\u4f50\u4ee5\u7f8e\u9152,\u72ec\u5177\u98ce\u5473.",
                "500", "0", "200", "20"},
                {"4", "2", "\u5305\u5b50",
                "\u56de\u590d\u751f\u547d1000,\u5305\u5b50\u662f\u4e00\u79cd\u628a\u9762\u7c89\u52a0\u6c34,\u7cd6\u7b49\u8c03\u5300,\u5236\u4f5c\u65f6\u52a0\u5165\u8089,\u83dc,\u8c46\u84c9\u7b49\u9985\u6599.",
                "1000", "0", "500", "50"},
                {"5", "0", "\u70e4\u9e21",
                "\u56de\u590d\u6700\u5927\u751f\u547d,\u8089\u611f\u9971\u6ee1,\u9152\u9999\u548c\u679c\u9999\u5728\u9f7f\u95f4,\u56de\u5473\u5341\u8db3.",
                "9999", "0", "1000", "100"},
                {"100", "3", "\u7389\u9762\u767d\u9f99", "\u6b66\u529b+8\n\u667a\u529b+6\n\u5fc5\u6740+2%", "0", "0", "500",
                "50", "8", "6", "0", "2", "0"},
                {"101", "3", "\u51a5\u5b54\u96c0",
                "\u6b66\u529b+10\n\u667a\u529b+8\n\u4f53\u9b44+3\n\u5fc5\u6740+2%\n\u53cd\u5e94+1%", "0", "0", "800", "80",
                "10", "8", "3", "2", "0"},
                {"102", "3", "\u79bb\u5366\u6247", "\u6b66\u529b+12\n\u667a\u529b+10\n\u4f53\u9b44+3\n\u5fc5\u6740+3%", "0",
                "0", "1200", "120", "12", "10", "3", "3", "0"},
                {"103", "3", "\u51b7\u6708\u5b9d\u6247",
                "\u6b66\u529b+15\n\u667a\u529b+12\n\u4f53\u9b44+2\n\u5fc5\u6740+4%\n\u53cd\u5e94+2%", "0", "0", "1800",
                "180", "15", "12", "2", "4", "2"},
                {"104", "3", "\u71c3\u7130\u4ed9\u6247",
                "\u6b66\u529b+20\n\u667a\u529b+15\n\u4f53\u9b44+10\n\u5fc5\u6740+7%\n\u53cd\u5e94+5%", "0", "0", "2500",
                "250", "20", "15", "10", "7", "5"},
                {"200", "4", "\u9f99\u7fbd\u4ed9\u8863", "\u6b66\u529b+2\n\u667a\u529b+1\n\u4f53\u9b44+1", "0", "0", "200",
                "20", "2", "1", "1", "0", "0"},
                {"201", "4", "\u5929\u6e05\u8f6f\u8863", "\u6b66\u529b+4\n\u667a\u529b+2\n\u4f53\u9b44+3", "0", "0", "500",
                "40", "4", "2", "3", "0", "0"},
                {"202", "4", "\u51cc\u9704\u9713\u88f3", "\u6b66\u529b+5\n\u667a\u529b+8\n\u4f53\u9b44+4\n\u53cd\u5e94+1%",
                "0", "0", "800", "80", "5", "8", "4", "0", "1"},
                {"203", "4", "\u7075\u66e6\u5723\u888d", "\u6b66\u529b+8\n\u667a\u529b+7\n\u4f53\u9b44+5\n\u5fc5\u6740+2%",
                "0", "0", "1200", "120", "8", "7", "5", "2", "0"},
                {"204", "4", "\u706d\u6cd5\u5b9d\u8863",
                "\u6b66\u529b+9\n\u667a\u529b+12\n\u4f53\u9b44+7\n\u5fc5\u6740+1%\n\u53cd\u5e94+1%", "0", "0", "2500",
                "150", "9", "12", "7", "1", "1"},
                {"300", "5", "\u9f99\u7fbd\u4ed9\u5c65", "\u6b66\u529b+1\n\u667a\u529b+2", "0", "0", "200", "20", "1", "2",
                "0", "0", "0"},
                {"301", "5", "\u5929\u6e05\u8f6f\u9774", "\u6b66\u529b+2\n\u667a\u529b+1\n\u4f53\u9b44+2", "0", "0", "400",
                "40", "2", "1", "2", "0", "0"},
                {"302", "5", "\u51cc\u9704\u795e\u978b", "\u6b66\u529b+4\n\u667a\u529b+6\n\u4f53\u9b44+3\n\u5fc5\u6740+1%",
                "0", "0", "800", "80", "4", "6", "3", "1", "0"},
                {"303", "5", "\u7075\u66e6\u5723\u9774", "\u6b66\u529b+6\n\u667a\u529b+5\n\u4f53\u9b44+4\n\u53cd\u5e94+2%",
                "0", "0", "1200", "120", "6", "5", "4", "0", "2"},
                {"304", "5", "\u706d\u6cd5\u6218\u9774", "\u6b66\u529b+8\n\u667a\u529b+10\n\u4f53\u9b44+6\n\u53cd\u5e94+2%",
                "0", "0", "1500", "150", "8", "10", "6", "0", "2"},
                {"400", "7", "\u9f99\u7fd4",
                "\u5b9b\u5982\u9ec4\u9f99\u51fa\u5c71,\u5728\u5929\u7a7a\u98de\u7fd4,\u5c06\u5468\u56f4\u7684\u654c\u4eba\u5982\u7070\u5c18\u4e00\u822c\u51fb\u98de.",
                "0", "0", "5000", "50", "1"},
                {"500", "7", "\u96f7\u72f1",
                "\u4ece\u5929\u800c\u964d\u7684\u843d\u96f7,\u5c06\u6574\u4e2a\u6218\u573a\u53d8\u6210\u5730\u72f1.", "0",
                "0", "3000", "30", "1"},
                {"501", "7", "\u5929\u6012", "\u6062\u590d\u4eba\u7269\u751f\u547d\u503c.", "0", "0", "3000", "30", "1"},
                {"502", "7", "\u5c60\u622e", "\u4e00\u5b9a\u65f6\u95f4\u5185\u65e0\u53cc\u69fd\u4e0d\u51cf.", "0", "0",
                "5000", "50", "2"},
                {"503", "7", "\u9f99\u70ae",
                "\u540e\u65b9\u7684\u51e0\u5341\u95e8\u9f99\u888d\u4e00\u9f50\u53d1\u5c04,\u5c06\u76ee\u6807\u53d8\u6210\u4e00\u7247\u7126\u571f.",
                "0", "0", "4000", "40", "3"},
                {"1000", "7", "\u6d88\u706d\u65b0\u91ce\u5b88\u5c06", "", "0", "0", "4000", "40", "3"},
                {"1001", "7", "\u6740\u6b7b\u5b9b\u5b88\u5c06", "", "0", "0", "4000", "40", "3"},
                {"1002", "7", "\u51fb\u8d25\u8d75\u5b50\u9f99", "", "0", "0", "4000", "40", "3"},
                {"1003", "7", "\u9ec4\u5dfe\u4f59\u515a", "", "0", "0", "4000", "40", "3"},
                {"1004", "7", "\u5c71\u8d3c\u5934\u5dfe", "", "0", "0", "4000", "40", "3"},
                {"1005", "7", "\u7eff\u6797\u5927\u76d7", "", "0", "0", "4000", "40", "3"},
                {"1006", "7", "\u767e\u592b\u957f", "", "0", "0", "4000", "40", "3"},
                {"600", "6", "\u751f\u94c1",
                "\u751f\u94c1\u575a\u786c,\u8010\u78e8,\u94f8\u9020\u6027\u597d,\u4f46\u751f\u94c1\u8106,\u4e0d\u80fd\u953b\u538b.",
                "0", "0", "200", "20", "50"},
                {"601", "6", "\u94c1\u5757",
                "\u4e00\u79cd\u5f88\u91cd\u7684\u53ef\u953b\u7684\u94c1\uff0c\u94f6\u767d\u8272,\u4f46\u5728\u6f6e\u6e7f\u7a7a\u6c14\u4e2d\u5bb9\u6613\u751f\u9508.",
                "0", "0", "800", "80", "100"},
                {"602", "6", "\u5929\u94a2",
                "\u5f53\u5916\u529b\u6d88\u9664\u4e4b\u540e\u53ef\u6062\u590d\u5176\u539f\u6709\u5f62\u72b6,\u6781\u5bcc\u5f39\u6027\u7684\u4e00\u79cd\u6750\u6599.",
                "0", "0", "1500", "150", "300"},
                {"603", "6", "\u9752\u94a2",
                "\u786c\u5ea6\u5927,\u53ef\u5851\u6027\u5f3a,\u8272\u6cfd\u5149\u4eae,\u975e\u5e38\u9002\u7528\u4e8e\u94f8\u9020\u5404\u79cd\u5175\u5668.",
                "0", "0", "3000", "300", "500"},
                {"604", "6", "\u9ebb\u94a2", "\u4e0d\u53ef\u4fb5\u72af\u7684\u575a\u786c\u7269\u8d28.", "0", "0", "7500",
                "750", "800"},
                {"700", "6", "\u5929\u6676", "\u6709\u63d0\u9ad8\u953b\u9020\u529b\u4e4b\u529f\u6548.", "0", "0", "10000",
                "1000", "5"} };
    }
    
    /**
     * Returns column 2 of the matched row unparsed. Id 0 and an id with no row both return the
     * same fixed fallback string, so the result alone does not tell whether the item exists.
     */
    public final String getName(final int id) {
        if (id == 0) {
            return "\u65e0";
        }
        // Starting at 1 skips row 0, whose id is "0"; that row could only match id 0, which has
        // already returned above.
        for (int i = 1; i < this.itemTable.length; ++i) {
            // String.valueOf gives the plain decimal form, so 102 becomes "102" and a negative id
            // such as -1 becomes "-1", which matches no row's column 0. No id appears twice in the
            // table, so the first match is the only one.
            if (this.itemTable[i][0].equals(String.valueOf(id))) {
                return this.itemTable[i][2];
            }
            // A miss on the last row returns the default here; the return after the loop runs only
            // if the table has fewer than two rows.
            if (i == this.itemTable.length - 1) {
                return "\u65e0";
            }
        }
        return "\u65e0";
    }
    
    /**
     * Parses one column of the matched row with Integer.parseInt. The column must exist in that
     * row: ids 1 to 5 have 8 entries, so getField(3, attackColumn) throws
     * ArrayIndexOutOfBoundsException. The column must also hold digits; columns 2 and 3 are text,
     * and parseInt throws NumberFormatException on them, including the empty descriptions of ids
     * 1000 to 1006. Example: getField(102, attackColumn) finds row "102" and returns 12, and
     * getField(102, buyPriceColumn) returns 1200.
     */
    public final int getField(final int id, final int column) {
        if (id == 0) {
            // Id 0 yields 0 for every column without a scan, as does an unknown id, so a result of
            // 0 does not prove that a row exists.
            return 0;
        }
        for (int i = 1; i < this.itemTable.length; ++i) {
            if (this.itemTable[i][0].equals(String.valueOf(id))) {
                return Integer.parseInt(this.itemTable[i][column]);
            }
            if (i == this.itemTable.length - 1) {
                return 0;
            }
        }
        return 0;
    }
    
    /**
     * Returns column 1 parsed as an int: 0 for ids 1, 3 and 5; 2 for ids 2 and 4; 3 for 100 to
     * 104; 4 for 200 to 204; 5 for 300 to 304; 6 for 600 to 604 and 700; and 7 for 400, 500 to 503
     * and 1000 to 1006. The row for id 0 stores -1 there but is never read; instead, -1 is
     * returned directly for id 0 and for ids without a row.
     */
    public final int getSlot(final int id) {
        if (id == 0) {
            return -1;
        }
        for (int i = 1; i < this.itemTable.length; ++i) {
            if (this.itemTable[i][0].equals(String.valueOf(id))) {
                return Integer.parseInt(this.itemTable[i][1]);
            }
            if (i == this.itemTable.length - 1) {
                return -1;
            }
        }
        return -1;
    }
    
    /**
     * Returns column 3 unparsed. Ids 1000 to 1006 store an empty description, so for them the
     * result is the same "" that is returned for id 0 or an unknown id. The descriptions of ids
     * 100 to 304 contain newline characters.
     */
    public final String getDescription(final int id) {
        if (id == 0) {
            return "";
        }
        for (int i = 1; i < this.itemTable.length; ++i) {
            if (this.itemTable[i][0].equals(String.valueOf(id))) {
                return this.itemTable[i][3];
            }
            if (i == this.itemTable.length - 1) {
                return "";
            }
        }
        return "";
    }
}
