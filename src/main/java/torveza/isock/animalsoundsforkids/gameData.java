package torveza.isock.animalsoundsforkids;

public class gameData {

    String year;
    int month;
    int day;
    int total_games;
    int wins;


    gameData(String year, int month, int day){

        this.year = year;
        this.month = month;
        this.day = day;
        total_games = 0;
        wins = 0;
    }

    /**
     * Constructor - construct game data including total played games and wins
     * @param date string in the format of [year-month-date-total-wins;]
     *             ex: 2016-07-01-2-0;
     */
    gameData(String date) {

        int index = 0;

        // get year component
        index = date.indexOf('-', 0);
        year = date.substring(0, index);

        // get month component
        String tmp;
        int tempIndex = index + 1;
        index = date.indexOf('-', tempIndex);
        // getString pads month and day with spaces via %2d, so " 7" must become "07" before
        // parseInt; otherwise parsing its own output would throw NumberFormatException.
        tmp = date.substring(tempIndex, index).replaceAll(" ", "0");
        month = Integer.parseInt(tmp);

        // get day component
        tempIndex = index + 1;
        index = date.indexOf('-', tempIndex);
        tmp = date.substring(tempIndex, index).replaceAll(" ", "0");
        day = Integer.parseInt(tmp);

        // get total games component
        tempIndex = index + 1;
        index = date.indexOf('-', tempIndex);
        tmp = date.substring(tempIndex, index).replaceAll(" ", "0");
        total_games = Integer.parseInt(tmp);


        // get wins component
        tempIndex = index + 1;
        // The wins field must end with ';'. Without it indexOf gives -1 and substring throws.
        index = date.indexOf(';', tempIndex);
        tmp = date.substring(tempIndex, index).replaceAll(" ", "0");
        wins = Integer.parseInt(tmp);
    }

    /**
     * This function increases the total games count, and the wins count if status is true
     * @param status true if the game was won
     */
    public void addGameData(Boolean status){

        total_games += 1;
        // A null status throws NullPointerException when unboxed.
        if(status){
            wins += 1;
        }
    }

    /**
     * This function return string value for the current instance of this class
     * @return string formatted as year-month-day-total-win;
     */
    public String getString(){

        // Create string for year-month-day-total-wins;
        return String.format("%4s-%2d-%2d-%d-%d;", year, month, day, total_games, wins);
    }

    public Boolean isDayEqual(String year,int month, int day){

        // Year is compared as text here, while the range checks parse it as a number.
        return this.year.equals(year) && (month == this.month) && (day == this.day);
    }

    public Boolean isDateAboveRange(String year, int month, int day){

        int thisYear = Integer.parseInt(this.year);
        int otherYear = Integer.parseInt(year);
        if (thisYear != otherYear) {
            return thisYear > otherYear;
        }
        if (this.month != month) {
            return this.month > month;
        }
        // Equal dates count as inside, so the same date passes both this and isDateBelowRange.
        return this.day >= day;
    }

    public Boolean isDateBelowRange(String year, int month, int day){

        int thisYear = Integer.parseInt(this.year);
        int otherYear = Integer.parseInt(year);
        if (thisYear != otherYear) {
            return thisYear < otherYear;
        }
        if (this.month != month) {
            return this.month < month;
        }
        // Inclusive like isDateAboveRange: the same date is also "below".
        return this.day <= day;
    }
}
