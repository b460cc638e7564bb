package de.norvovex.util.intro;

/**
 * Marks a view that edits an employee's skills: its document lists the employee's work experiences
 * ("WorkExperiences"), and a newly stored work experience is added there.
 */
public interface SkillEditorView {
}
