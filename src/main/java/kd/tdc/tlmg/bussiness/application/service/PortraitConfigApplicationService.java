/*
 * Application service of the portrait configurations: reads and compares configurations in the
 * store, keeps their rules in the rule engine under one policy per business scene, and deletes
 * the result schemes they no longer use.
 */
package kd.tdc.tlmg.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.rule.RuleEngineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 画像户籍配置应用服务
 */
public class PortraitConfigApplicationService {

    /**
     * Shared by every instance; queryEnablePortraitConfig and queryConfigBySchemeIds both read
     * configurations through it.
     */
    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("tlmg_portraitconfig");

    /**
     * Used only by batchDeleteScheme, which deletes schemes by id.
     */
    private static final HRBaseServiceHelper SCHEME_HELPER = new HRBaseServiceHelper("tlmg_resultscheme");

    /**
     * 查询业务场景中已启用的配置
     */
    public DynamicObjectCollection queryEnablePortraitConfig(List<String> bizSceneNumbers) {
        // The queried array is copied into a mutable collection, so callers can add or remove
        // entries. No match gives an empty collection. Only rows with enable "1" in the given
        // scenes are kept.
        DynamicObjectCollection configs = new DynamicObjectCollection();
        Collections.addAll(configs, CONFIG_HELPER.query("number,name,enable,bizscene.number,ruleconditions_tag",
                new QFilter[]{new QFilter("bizscene.number", "in", bizSceneNumbers), new QFilter("enable", "=", "1")}));
        return configs;
    }

    /**
     * 返回适用对象（去除首尾空白后）与当前配置相同的配置
     */
    public List<DynamicObject> validateRepeatRuleConditionConfig(DynamicObject config, List<DynamicObject> others) {
        // Tags are compared after trimming, so " dept=RD " repeats "dept=RD". A missing tag is
        // treated like a blank one, so two configs with no tag count as repeats. If others holds
        // config itself, it is returned as well.
        String ruleCondition = trimRuleCondition(config);
        return others.stream().filter(other -> Objects.equals(ruleCondition, trimRuleCondition(other)))
                .collect(Collectors.toList());
    }

    private static String trimRuleCondition(DynamicObject config) {
        String ruleCondition = config.getString("ruleconditions_tag");
        return ruleCondition == null ? "" : ruleCondition.trim();
    }

    /**
     * Scene BS01 named Review gives "Review(BS01)".
     */
    public String buildPolicyName(String bizSceneNumber, String bizSceneName) {
        return bizSceneName + "(" + bizSceneNumber + ")";
    }

    /**
     * Gives one policy per scene: BS01 gives tlmg_portrait_BS01, the policy number the save test
     * expects on the rule.
     */
    public String buildPolicyNumber(String bizSceneNumber) {
        return "tlmg_portrait_" + bizSceneNumber;
    }

    public Map<String, Object> savePortraitConfigRuleToRuleEngine(Map<String, Object> saveRuleParams) {
        return RuleEngineService.saveRule(saveRuleParams);
    }

    /**
     * Sends each entity's rulenumber in array order and returns the engine's result map unchanged;
     * disable and delete below work the same way.
     */
    public Map<String, Object> enablePortraitConfigRule(DynamicObject[] entities) {
        return RuleEngineService.enableRules(getRuleNumbers(entities, "rulenumber"));
    }

    public Map<String, Object> disablePortraitConfigRule(DynamicObject[] entities) {
        return RuleEngineService.disableRules(getRuleNumbers(entities, "rulenumber"));
    }

    public Map<String, Object> deletePortraitConfigRule(DynamicObject[] entities) {
        return RuleEngineService.deleteRules(getRuleNumbers(entities, "rulenumber"));
    }

    /**
     * Package-visible so the cooperation-rule service can reuse it with its own key. It yields one
     * entry per entity, and a null entry where the key is absent.
     */
    static List<String> getRuleNumbers(DynamicObject[] entities, String ruleNumberKey) {
        return Arrays.stream(entities).map(entity -> entity.getString(ruleNumberKey)).collect(Collectors.toList());
    }

    /**
     * Returns the configurations whose strschemeid is among the ids, which shows whether any
     * configuration still references a scheme.
     */
    public DynamicObject[] queryConfigBySchemeIds(String selectFields, List<String> schemeIds) {
        return CONFIG_HELPER.query(selectFields, new QFilter[]{new QFilter("strschemeid", "in", schemeIds)});
    }

    /**
     * 按识别码（结果方案的id）删除结果方案
     */
    public void batchDeleteScheme(List<String> schemeIds) {
        // Ids arrive as strings, the same values kept in strschemeid; for example, "11" for scheme
        // 11L.
        SCHEME_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "in", schemeIds)});
    }
}
