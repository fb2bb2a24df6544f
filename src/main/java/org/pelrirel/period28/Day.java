/*
 * Holds everything recorded or predicted for one calendar day, keyed by a millisecond timestamp
 * that alone decides ordering, equality and hashing. The constructors fill either the timestamp
 * only or a growing set of the int and float fields, and anything not passed stays 0, false or
 * null. The fields are set through plain setters, except that recording a user click also marks
 * the day as user-filled. Instances can be sorted directly, used as their own comparator, or
 * shallow-copied with clone.
 */
package org.pelrirel.period28;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Day implements Comparable<Day>, Comparator<Day>, Serializable, Cloneable {

    /**
     * Set only through setDateString; no constructor fills it, so it starts as null.
     */
    private String dateString;

    /**
     * Milliseconds since the epoch; callers pass the local midnight of the day. This is the only
     * field read by compareTo, equals and hashCode, so two Day objects with different entries but
     * the same timestamp count as the same day.
     */
    private long date;
    /**
     * Starts false in every constructor and becomes true through setIsUserFilled or as a side
     * effect of setIsUserClick.
     */
    private boolean isUserFilled;
    private int isUserClick;

    private int isStartDayBleeding;
    private int isStartDayOvulation;
    private int isBleedingPrediction;
    private int isOvulationPrediction;
    private int bleeding;

    private int sex;
    private int pregnancy_test;
    private int pill;
    private int pap_smear;
    private float weight;

    private int ovulation;
    private int ovulation_test;

    private int acne;
    private int insomnia;
    private int appetite;
    private int weakness;
    private int headache;
    private int irritability;
    private int abdominal_pain;
    private int swelling;
    private int chest_pain;

    private int happy;
    private int nervous;
    private int tired;
    private int depressed;
    private int bored;
    private int calm;

    private String note;

    /**
     * Fills every recorded field except dateString and isUserFilled, so a day built here still
     * reports getIsUserFilled() as false until a setter changes it.
     */
    public Day(long dateInMillis, int isUserClick, int isStartDayBleeding, int isStartDayOvulation, int isBleedingPrediction, int isOvulationPrediction, int bleeding, int sex, int pregnancy_test, int pill, int pap_smear, float weight, int ovulation, int ovulation_test, int acne, int insomnia, int appetite, int weakness, int headache, int irritability, int abdominal_pain, int swelling, int chest_pain, int happy, int nervous, int tired, int depressed, int bored, int calm, String note) {
        this.date = dateInMillis;
        this.isUserClick = isUserClick;
        this.isStartDayBleeding = isStartDayBleeding;
        this.isStartDayOvulation = isStartDayOvulation;
        this.isBleedingPrediction = isBleedingPrediction;
        this.isOvulationPrediction = isOvulationPrediction;
        this.bleeding = bleeding;
        this.sex = sex;
        this.pregnancy_test = pregnancy_test;
        this.pill = pill;
        this.pap_smear = pap_smear;
        this.weight = weight;
        this.ovulation = ovulation;
        this.ovulation_test = ovulation_test;
        this.acne = acne;
        this.insomnia = insomnia;
        this.appetite = appetite;
        this.weakness = weakness;
        this.headache = headache;
        this.irritability = irritability;
        this.abdominal_pain = abdominal_pain;
        this.swelling = swelling;
        this.chest_pain = chest_pain;
        this.happy = happy;
        this.nervous = nervous;
        this.tired = tired;
        this.depressed = depressed;
        this.bored = bored;
        this.calm = calm;
        this.note = note;
    }

    /**
     * Fills only the date, the click and start-day markers, the two prediction markers and
     * bleeding; the remaining ints and the weight stay 0 and note stays null.
     */
    public Day(long dateInMillis, int isUserClick, int isStartDayBleeding, int isStartDayOvulation, int isBleedingPrediction, int isOvulationPrediction, int bleeding) {
        this.date = dateInMillis;
        this.isUserClick = isUserClick;
        this.isStartDayBleeding = isStartDayBleeding;
        this.isStartDayOvulation = isStartDayOvulation;
        this.isBleedingPrediction = isBleedingPrediction;
        this.isOvulationPrediction = isOvulationPrediction;
        this.bleeding = bleeding;

    }

    @Override
    public String toString() {
        // Prints the date as converted by CalendarHelper, followed by the raw millisecond value,
        // so two days that format alike can still be told apart.
        return CalendarHelper.convertDateToDateTime(new Date(date)).toString() + " , " + date;
    }

    /**
     * Minimal day with only the timestamp set; every other field keeps its default of 0, false or
     * null.
     */
    public Day(long dateInMillis) {
        this.date = dateInMillis;
    }

    public Day(long dateInMillis, int bleeding) {
        this.date = dateInMillis;
        this.bleeding = bleeding;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getIsUserClick() {
        return isUserClick;
    }

    public void setIsUserClick(int isUserClick) {
        this.isUserClick = isUserClick;
        // Recording a click also flags the day as user-filled, so callers that set a click don't
        // need a separate setIsUserFilled call.
        isUserFilled = true;
    }

    public boolean getIsUserFilled() {
        return isUserFilled;
    }

    public void setIsUserFilled(boolean isUserFilled) {
        this.isUserFilled = isUserFilled;
    }

    public int getIsBleedingPrediction() {
        return isBleedingPrediction;
    }

    public int getIsStartDayBleeding() {
        return isStartDayBleeding;
    }

    public void setIsStartDayBleeding(int isStartDay) {
        this.isStartDayBleeding = isStartDay;
    }

    public int getIsStartDayOvulation() {
        return isStartDayOvulation;
    }

    public void setIsStartDayOvulation(int isStartDayOvulation) {
        this.isStartDayOvulation = isStartDayOvulation;
    }

    public void setIsBleedingPrediction(int isBleedingPrediction) {
        this.isBleedingPrediction = isBleedingPrediction;
    }

    public int getIsOvulationPrediction() {
        return isOvulationPrediction;
    }

    public void setIsOvulationPrediction(int isOvulationPrediction) {
        this.isOvulationPrediction = isOvulationPrediction;
    }

    public int getBleeding() {
        return bleeding;
    }

    public void setBleeding(int bleeding) {
        this.bleeding = bleeding;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getPregnancy_test() {
        return pregnancy_test;
    }

    public void setPregnancy_test(int pregnancy_test) {
        this.pregnancy_test = pregnancy_test;
    }

    public int getPill() {
        return pill;
    }

    public void setPill(int pill) {
        this.pill = pill;
    }

    public int getPap_smear() {
        return pap_smear;
    }

    public void setPap_smear(int pap_smear) {
        this.pap_smear = pap_smear;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getOvulation() {
        return ovulation;
    }

    public void setOvulation(int ovulation) {
        this.ovulation = ovulation;
    }

    public int getOvulation_test() {
        return ovulation_test;
    }

    public void setOvulation_test(int ovulation_test) {
        this.ovulation_test = ovulation_test;
    }

    public int getAcne() {
        return acne;
    }

    public void setAcne(int acne) {
        this.acne = acne;
    }

    public int getInsomnia() {
        return insomnia;
    }

    public void setInsomnia(int insomnia) {
        this.insomnia = insomnia;
    }

    public int getAppetite() {
        return appetite;
    }

    public void setAppetite(int appetite) {
        this.appetite = appetite;
    }

    public int getWeakness() {
        return weakness;
    }

    public void setWeakness(int weakness) {
        this.weakness = weakness;
    }

    public int getHeadache() {
        return headache;
    }

    public void setHeadache(int headache) {
        this.headache = headache;
    }

    public int getIrritability() {
        return irritability;
    }

    public void setIrritability(int irritability) {
        this.irritability = irritability;
    }

    public int getAbdominal_pain() {
        return abdominal_pain;
    }

    public void setAbdominal_pain(int abdominal_pain) {
        this.abdominal_pain = abdominal_pain;
    }

    public int getSwelling() {
        return swelling;
    }

    public void setSwelling(int swelling) {
        this.swelling = swelling;
    }

    public int getChest_pain() {
        return chest_pain;
    }

    public void setChest_pain(int chest_pain) {
        this.chest_pain = chest_pain;
    }

    public int getHappy() {
        return happy;
    }

    public void setHappy(int happy) {
        this.happy = happy;
    }

    public int getNervous() {
        return nervous;
    }

    public void setNervous(int nervous) {
        this.nervous = nervous;
    }

    public int getTired() {
        return tired;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public int getDepressed() {
        return depressed;
    }

    public void setDepressed(int depressed) {
        this.depressed = depressed;
    }

    public int getBored() {
        return bored;
    }

    public void setBored(int bored) {
        this.bored = bored;
    }

    public int getCalm() {
        return calm;
    }

    public void setCalm(int calm) {
        this.calm = calm;
    }

    public String getNote() {
        // Never returns null: an unset note, as left by every constructor except the full one,
        // reads as an empty string.
        return (this.note == null) ? "" : note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    //Comparable interface
    @Override
    public int compareTo(Day another) {
        // Orders by timestamp ascending, returning exactly 1, 0 or -1 rather than a subtraction,
        // so long differences can't overflow an int; for example dates 1000 and 2000 give -1.
        return (this.date > another.date) ? 1 : (this.date == another.date) ? 0 : -1;
    }

    //Comparator interface
    @Override
    public int compare(Day o1, Day o2) {
        // Ignores this instance and compares the two arguments by their timestamps, so any Day
        // object can serve as a date comparator.
        return o1.compareTo(o2);
    }

    /**
     * Builds a new comparator on each call; it gives the same ascending-by-date order as
     * compareTo.
     */
    public static Comparator<Day> getCompByDate() {
        Comparator<Day> comp = new Comparator<Day>() {
            @Override
            public int compare(Day o1, Day o2) {
                return o1.compareTo(o2);
            }

        };

        return comp;
    }

    @Override
    public Day clone() {
        try {
            // Field-by-field copy from Object.clone: the primitives are duplicated, while
            // dateString and note refer to the same String objects as the original.
            return (Day) super.clone();
        } catch (CloneNotSupportedException e) {
            // Can't be reached in practice, because the class implements Cloneable, so the checked
            // exception is wrapped in an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two days are equal when their timestamps match, whatever the other fields hold; the
        // argument is cast to Day before the comparison.
        return this.getDate() == ((Day) o).getDate();
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the timestamp, so days that are equal by date always hash
        // alike, as hash-based collections require.
        return (int) this.getDate();
    }

}
