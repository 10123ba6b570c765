package com.pb.spectrum.platform.server.config.api.metadata.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Equality and hashing use only the name, so types with equal names are equal even when their
 * labels or children differ. hasChild and addChild also match by name.
 */
public final class EntityType {
	private String labelName;
	private String fieldIdName;
	private String fieldLabelName;
	private String fieldIsVisibleName;
	private String name;
	private String nodeType;
	private String label;
	private boolean browseable;
	private Map<String, Object> style;
	private EntityType parent;
	private List<EntityType> children;
	// names of the entities that are parents of this node
	private List <String> parents;
	/**
	 * This constructor used for Jackson
	 */
	public EntityType() {
	}
	/**
	 * This constructor copies the entityType argument, making deep copies of its children
	 * @param entityType the entity type to copy
	 */
	public EntityType(EntityType entityType) {
		this.setLabelName(entityType.getLabelName());
		this.setFieldIdName(entityType.getFieldIdName());
		this.setFieldLabelName(entityType.getFieldLabelName());
		this.setFieldIsVisibleName(entityType.getFieldIsVisibleName());
		this.setName(entityType.name);
		this.setNodeType(entityType.getNodeType());
		this.setLabel(entityType.getLabel());
		this.setBrowseable(entityType.isBrowseable());
		// The style map and the parents list are shared with the source; only the children are
		// copied deeply.
		this.setStyle(entityType.getStyle());
		// This copies the source's parent reference. For a nested copy it is replaced right away
		// when the enclosing copy calls setChildren on it.
		this.setParent(entityType.getParent());
		this.setParents(entityType.getParents());
		List<EntityType> children = new ArrayList<>();
		if(entityType.getChildren() != null){
			for(EntityType child:entityType.getChildren()) {
				children.add(new EntityType(child)); //use the copy constructor
			}
		}
		// The copy always gets a non-null children list, even when the source had none.
		this.setChildren(children);
	}
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public String getFieldIdName() {
		return fieldIdName;
	}
	public void setFieldIdName(String fieldIdName) {
		this.fieldIdName = fieldIdName;
	}
	public String getFieldLabelName() {
		return fieldLabelName;
	}
	public void setFieldLabelName(String fieldLabelName) {
		this.fieldLabelName = fieldLabelName;
	}
	public String getFieldIsVisibleName() {
		return fieldIsVisibleName;
	}
	public void setFieldIsVisibleName(String fieldIsVisibleName) {
		this.fieldIsVisibleName = fieldIsVisibleName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNodeType() {
		return nodeType;
	}
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean isBrowseable() {
		return browseable;
	}
	public void setBrowseable(boolean browseable) {
		this.browseable = browseable;
	}
	public Map<String, Object> getStyle() {
		return style;
	}
	public void setStyle(Map<String, Object> style) {
		this.style = style;
	}
	/**
	 * The parent of this type of entity.
	 * Ignored by Jackson to avoid a circular relationship.
	 * @return the parent entity type
	 */
	@JsonIgnore
	private EntityType getParent() {
		return parent;
	}
	/**
	 * Sets the parent of this type of entity.
	 * @param parent the parent entity type
	 */
	private void setParent(EntityType parent) {
		this.parent = parent;
	}
	/**
	 * Returns false when children is null.
	 */
	public boolean hasChild(String name){
		if(children != null){
			for(EntityType child:children){
				if(child.getName().equals(name)){
					return true;
				}
			}
		}
		return false;
	}
	public List<EntityType> getChildren() {
		return children;
	}
	/**
	 * Stores the given list itself and points each child's parent at this node.
	 */
	public void setChildren(List<EntityType> children) {
		this.children = children;
		// make this node the parent of each child
		if (this.children != null) {
			this.children.forEach(c -> c.setParent(this));
		}
		
	}
	/**
	 * If a child with the same name is already present, the call does nothing and the existing
	 * child stays.
	 */
	public void addChild(EntityType child){
		//init the entity type if it is null
		if(this.children == null){
			this.children = new ArrayList<>();
		} else { //loop through the entity types to see
			// if it already has the child, and if it does, return
			for(EntityType c:this.children){
				if(c.getName().equals(child.getName())){
					return;
				}
			}
		}
		this.children.add(child);
		child.setParent(this);
	}
	public List<String> getParents() {
		return parents;
	}
	private void setParents(List<String> parents) {
		this.parents = parents;
	}
	/**
	 * If there is a parent, returns a copy of the list of parents with the
	 * parent's name appended; otherwise returns the list of parents
	 * @return the names of all parents
	 */
	public List <String> getAllParents(){
		List <String> result = new ArrayList<String>();
		if (this.parent != null){
			if (this.parents != null){
				result.addAll(this.parents);
			}
			result.add(this.parent.getName());
			return result;
		}else{
			return this.parents;
		}
	}
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final EntityType that = (EntityType) o;
		return Objects.equals(this.name, that.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.name);
	}
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("EntityType{")
			.append(" labelName='").append(labelName).append('\'')
			.append(" fieldIdName='").append(fieldIdName).append('\'')
			.append(" fieldIsVisibleName='").append(fieldIsVisibleName).append('\'')
			.append(" name='").append(name).append('\'')
			.append(" nodeType='").append(nodeType).append('\'')
			.append(" label='").append(label).append('\'')
			.append(" browseable='").append(browseable).append('\'')
			.append(" style='").append(style).append('\'')
			.append(" children='").append(children).append('\'')
			.append(" parents='").append(parents).append('\'')
			.append('}');
		return builder.toString();
	}
}
