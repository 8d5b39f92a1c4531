// Stand-in for AndEngine's IEntity: what the entity modifiers change.
package org.andengine.entity;

public interface IEntity {

    float getX();

    float getY();

    void setPosition(float pX, float pY);

    void setScale(float pScale);

    void setAlpha(float pAlpha);
}
