/*
 * Holds the content of one landing page as a serializable bean: a title, references for Flash
 * variables, the main banner, a content pack and a theme movie, plus an active flag. Identity
 * rests on the id alone, since equals and hashCode read no other field. Two pages with the same id
 * but different titles compare equal, and two pages whose ids are both null are also equal.
 */
package uk.co.jalraren.msdb.domain.movie;

import java.io.Serializable;

public class LandingPage implements Serializable {
    private Long id;
    private String title;
    private String flashVarsFile;
    private String flashVarsImage;
    private String mainBannerImage;
    private String mainBannerAltText;
    private String contentPackLink;
    private String contentPackImage;
    private String themeMovieFLV;
    private String themeMovieImage;
    private boolean active;

    public String getTitle() {
        return title;
    }

    /**
     * Sets only the id and leaves every other field null or false, so equality can be decided
     * before any content is loaded.
     */
    public LandingPage(Long id){
        this.id = id;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentPackImage() {
        return contentPackImage;
    }

    public void setContentPackImage(String contentPackImage) {
        this.contentPackImage = contentPackImage;
    }

    public String getContentPackLink() {
        return contentPackLink;
    }

    public void setContentPackLink(String contentPackLink) {
        this.contentPackLink = contentPackLink;
    }

    public String getMainBannerAltText() {
        return mainBannerAltText;
    }

    public void setMainBannerAltText(String mainBannerAltText) {
        this.mainBannerAltText = mainBannerAltText;
    }

    public String getMainBannerImage() {
        return mainBannerImage;
    }

    public void setMainBannerImage(String mainBannerImage) {
        this.mainBannerImage = mainBannerImage;
    }

    public String getThemeMovieFLV() {
        return themeMovieFLV;
    }

    public void setThemeMovieFLV(String themeMovieFLV) {
        this.themeMovieFLV = themeMovieFLV;
    }

    public String getThemeMovieImage() {
        return themeMovieImage;
    }

    public void setThemeMovieImage(String themeMovieImage) {
        this.themeMovieImage = themeMovieImage;
    }
    
    public String getFlashVarsImage() {
        return flashVarsImage;
    }

    public void setFlashVarsImage(String flashVarsImage) {
        this.flashVarsImage = flashVarsImage;
    }

    public boolean isActive() {
      return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getFlashVarsFile() {
        return flashVarsFile;
    }

    public void setFlashVarsFile(String flashVarsFile) {
        this.flashVarsFile = flashVarsFile;
    }

    public Long getId(){
        return id;
    }

    /**
     * Leaves the id null; such a page equals any other page with a null id, and its hash is 0.
     */
    public LandingPage() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null) {
	    return false;
	}
	// Comparing exact classes rather than using instanceof means a subclass instance never equals
	// a plain LandingPage, even with the same id.
	if (getClass() != obj.getClass()) {
	    return false;
	}
	final LandingPage other = (LandingPage) obj;
	// Handles null ids on both sides: null equals null, and null never equals a set id, so this
	// line never throws.
	if ((this.id == null) ? (other.id != null) : !this.id.equals(other.id)) {
	    return false;
	}
	return true;
    }

    /**
     * Hashes the id alone, as equals compares it alone.
     */
    @Override
    public int hashCode() {
	return (this.id == null) ? 0 : this.id.hashCode();
    }

}
